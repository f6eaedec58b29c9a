/*
 * Detects the session-expired error code and ends the session. check() returns false for any other
 * code. For the expired code it logs out and closes the library, either right away or after the
 * user taps OK on a non-cancelable alert showing the message and code.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import br.com.obnelia.pslibs.checkout_in_app.wallet.PSCheckoutWallet;
import br.com.obnelia.pslibs.checkout_in_app.wallet.util.PSWalletLog;

public class SessionControl {

    private static final String SESSION_EXPIRED = "1009";

    /**
     * codError must not be null, since equals is called on it. The return is true as soon as the
     * code matches, even while the alert is still waiting for OK.
     */
    public static boolean check(final String codError, final String message, boolean showAlert) {
        PSWalletLog.v("PSWalletLib", "Checando token: " + codError);
        if (codError.equals(SESSION_EXPIRED)) {
            final Activity activity = PSCheckoutWallet.getScreenManager().getActivity();
            if (showAlert) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("PagSeguro");
                builder.setMessage(message + "\nCod. Erro: " + codError);
                // Not cancelable, so logout and closing happen only through the OK button.
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PSCheckoutWallet.logout(activity);
                        PSCheckoutWallet.getScreenManager().closeLib();
                    }
                });
                builder.show();
            } else {
                PSCheckoutWallet.logout(activity);
                PSCheckoutWallet.getScreenManager().closeLib();
            }
            return true;
        }
        return false;
    }
}
