/*
 * Wraps the info, error and verbose calls of Android Log so they write only when the environment
 * is not PRODUCTION.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.util;

import android.util.Log;

import br.com.obnelia.pslibs.checkout_in_app.wallet.PSCheckoutWallet;
import br.com.obnelia.pslibs.checkout_in_app.wallet.api.helper.Environment;

public class PSWalletLog {

    public static final String TAG = "PSWalletLib";
    /**
     * Read once when the class loads, so changing the environment afterwards does not turn logging
     * on or off.
     */
    private static final boolean isDebug = (PSCheckoutWallet.getEnvironment() != Environment.PRODUCTION);

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Exception e) {
        if (isDebug) {
            Log.e(tag, msg, e);
        }
    }

    public static void v(String tag, String msg) {
        if (isDebug) {
            Log.v(tag, msg);
        }
    }
}
