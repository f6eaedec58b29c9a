/*
 * Callbacks a screen implements to report timeout, card refusal and snack messages, expose its
 * Activity and container int, and pop the back stack.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.view;

import android.app.Activity;

public interface AddCardAfterRegisterView {

    void showTimeOut();

    void showRefusedCard();

    void setSnackMessage(String message);

    Activity getActivity();

    int getPagSeguroContainer();

    void callPopBackStack();

    void setErrorMessageDefault();
}
