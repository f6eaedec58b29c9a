/*
 * Shows alert dialogs that have a single OK button and tracks every dialog they open in a static
 * list so all can be closed at once. Each dialog added through registerDialog removes itself from
 * the list when it is dismissed. killDialogs empties the list, dismissing each entry as it goes.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;

public class ApplicationUtilities {

	public static final String APPLICATION_CODE = "0321F5";
	
	public static void showAlertDialog(Activity activity, final String message) {
		// The default listener only dismisses the dialog, which fires the dismiss listener set in
		// registerDialog.
		showAlertDialog(activity, message, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
	}

	public static void showAlertDialog(final Activity activity, String message, final DialogInterface.OnClickListener onClickListener) {
		// When the activity is null or finishing, nothing is shown and nothing is registered.
		if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, onClickListener);

            Dialog d = builder.show();
            ApplicationUtilities.registerDialog(d);
		}
	}

    private static ArrayList<Dialog> DIALOGS = new ArrayList<Dialog>();
    public static void registerDialog(Dialog dialog) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public synchronized void onDismiss(DialogInterface dialog) {
                DIALOGS.remove(dialog);

            }
        });
        DIALOGS.add(dialog);
    }
    public static synchronized void killDialogs() {
        // Index 0 is removed on every pass, even if dismiss throws, so the loop ends once the list
        // is empty.
        for( ; DIALOGS.size() > 0 ; ) {
            // Logs the remaining count at error level on every pass.
            Log.e("DIALOG", "KILL "+DIALOGS.size());
            if( DIALOGS.get(0) != null ) {
                try {
                    DIALOGS.get(0).dismiss();
                } catch(Exception e) {}
            }
            DIALOGS.remove(0);
        }
    }
}
