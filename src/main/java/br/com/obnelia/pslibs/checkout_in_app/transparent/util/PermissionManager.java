/*
 * Requests and checks two Android runtime permissions for an AppCompatActivity: reading phone
 * state and writing external storage. The two request methods return true only when the permission
 * is already granted. Otherwise they start the system prompt (for phone state, possibly after a
 * rationale dialog) and return false. The system later delivers the answer to the activity's
 * onRequestPermissionsResult, which should forward the request code and results to the matching
 * static result method here; that method tells the two prompts apart by the private request codes.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

public class PermissionManager {

    /**
     * Request code that links a phone-state prompt to its result; onRequestPermissionsResult
     * accepts only this value.
     */
    private static final int PERMISSION_READ_PHONE_STATE = 16;
    /**
     * Request code for the storage prompt, checked by onRequestPermissionsExternalStorageResult.
     */
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 1;

    public static boolean requestPermission(AppCompatActivity appCompatActivity, String appName) {
        if (ContextCompat.checkSelfPermission(appCompatActivity,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            // True when the user has denied the permission before; a dialog naming appName then
            // explains the need before any system prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(appCompatActivity,
                    Manifest.permission.READ_PHONE_STATE)) {

                DialogInterface.OnClickListener onAgree = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // The system prompt opens only after the user taps CONCORDO; SAIR just
                        // closes the dialog and requests nothing.
                        ActivityCompat.requestPermissions(appCompatActivity,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                PERMISSION_READ_PHONE_STATE);
                    }
                };

                DialogInterface.OnClickListener onExit = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(appCompatActivity);
                alertDialog.setTitle("");
                alertDialog.setMessage("O " + appName + " requer a permissão para acesso as informações de identificação do dispositivo, por favor clique em PERMITIR na tela seguinte.");
                alertDialog.setPositiveButton("CONCORDO", onAgree);
                alertDialog.setNegativeButton("SAIR", onExit);
                alertDialog.show();

            } else {
                ActivityCompat.requestPermissions(appCompatActivity,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        PERMISSION_READ_PHONE_STATE);
            }

            // False in every ungranted branch, including while a dialog or prompt is still open,
            // so the caller must wait for the result callback.
            return false;

        } else {
            // Permission has already been granted
            return true;
        }
    }

    public static boolean requestPermissionExternalStorage(AppCompatActivity appCompatActivity, String appName) {
        if (ContextCompat.checkSelfPermission(appCompatActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Unlike the phone-state flow, no rationale dialog is shown: when a rationale is
            // expected, nothing is requested and the method only returns false.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(appCompatActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(appCompatActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE);
            }

            return false;

        } else {
            // Permission has already been granted
            return true;
        }
    }

    public static boolean onRequestPermissionsResult(int requestCode, int[] grantResults) {

        // Results for any other request code, including the storage prompt's, are reported as not
        // granted.
        if (requestCode != PERMISSION_READ_PHONE_STATE) {
            return false;
        }

        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // permission was granted
            return true;

        } else {
            // permission denied
            return false;
        }
    }

    public static boolean onRequestPermissionsExternalStorageResult(int requestCode, int[] grantResults) {

        // Only the storage request code is accepted; a phone-state result returns false here.
        if (requestCode != PERMISSION_WRITE_EXTERNAL_STORAGE) {
            return false;
        }

        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // permission was granted
            return true;
        } else {
            // permission denied
            return false;
        }
    }

}
