/*
 * Three distinct int codes naming the card-registration snackbar outcomes: success, cancel and
 * error.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.view.util;

public class SnackBarMessages {

    public static final int SNACK_BAR_CANCEL_CARD_REGISTER = 0x0020;
    public static final int SNACK_BAR_ERROR_CARD_REGISTER  = 0x0030;
    public static final int SNACK_BAR_SUCESS_CARD_REGISTER = 0x0010;
}
