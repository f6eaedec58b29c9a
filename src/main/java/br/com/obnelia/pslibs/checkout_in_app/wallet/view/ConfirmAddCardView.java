/*
 * Callbacks a card-confirmation screen implements for error, cancellation, timeout, refusal,
 * failure and success outcomes, snack messages, back-stack popping and its Activity.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.view;

import android.app.Activity;

public interface ConfirmAddCardView {

    Activity getActivity();

    void onCardError();

    void onCardCancelled();

    void callPopBackStack();

    void showTimeOut();

    void showRefusedCard();

    void showFail();

    void onMessageSuccess();

    void setSnackMessage(String message);
}
