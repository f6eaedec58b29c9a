/*
 * Asks for the READ_PHONE_STATE runtime permission and records the user's answer.
 * requestPermission() does nothing when the permission is already granted. Otherwise it asks
 * directly or first shows an explanation dialog whose buttons either continue to the system
 * request or pop the back stack. The host activity must forward its permission result to
 * onRequestPermissionsResult(), which stores the outcome through DataStorageApp only for this
 * class's request code.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.impl;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;

import br.com.obnelia.pslibs.checkout_in_app.wallet.bo.DataStorageApp;

public class PermissionManager {

    /**
     * Request code that links the request made here to the result handled below; other codes are
     * ignored.
     */
    private static final int PERMISSION_READ_PHONE_STATE = 16;

    public static void requestPermission(final AppCompatActivity appCompatActivity) {

        if (ContextCompat.checkSelfPermission(appCompatActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            // True when the platform suggests explaining the permission first. The dialog then
            // asks the user to accept before the system prompt appears.
            if (ActivityCompat.shouldShowRequestPermissionRationale(appCompatActivity, Manifest.permission.READ_PHONE_STATE)) {

                AppCompatDialog appCompatDialog = new AppCompatDialog(appCompatActivity);

                DialogInterface.OnClickListener onPermitir = new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        ActivityCompat.requestPermissions(appCompatActivity,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                PERMISSION_READ_PHONE_STATE);
                    }
                };

                DialogInterface.OnClickListener onSair = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        // Leaving pops the fragment back stack and stores nothing, so the
                        // permission flag is not updated on this path.
                        appCompatActivity.getSupportFragmentManager().popBackStack();
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(appCompatActivity);
                builder.setTitle("Checkout-in-App");
                builder.setMessage("O Checkout in app requer a permissão para acesso as informações de identificação do dispositivo, por favor clique em PERMITIR na tela seguinte.");
                builder.setPositiveButton("CONCORDO", onPermitir);
                builder.setNegativeButton("SAIR", onSair);
                builder.show();

            } else {
                ActivityCompat.requestPermissions(appCompatActivity,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        PERMISSION_READ_PHONE_STATE);
            }
        }
    }

    public static void onRequestPermissionsResult(final AppCompatActivity appCompatActivity, int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {

            case PERMISSION_READ_PHONE_STATE:

                // An empty grantResults, as from a cancelled request, is stored as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DataStorageApp.setPermissionPhoneState(appCompatActivity, true);
                } else {
                    DataStorageApp.setPermissionPhoneState(appCompatActivity, false);
                }
        }
    }
}
