/*
 * Callbacks a card-authorization screen implements to show registration errors, the success
 * dialog, cancellation, errors, timeout and refusal, and expose its Activity.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.view;

import android.app.Activity;

public interface ConfirmAuthorizeCardView {
    void showRegisterCardError();

    void showDialogSuccess();

    Activity getActivity();

    void onCardCancelled();

    void onCardError();

    void showTimeOut();

    void showRefusedCard();

}
