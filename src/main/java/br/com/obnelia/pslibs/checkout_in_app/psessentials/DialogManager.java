/*
 * Tracks dialogs shown through one lazily created shared instance so that they can all be closed
 * at once. show records a dialog in a DialogStorage before displaying it. discardAll dismisses
 * each tracked dialog that is still showing and removes it, which leaves the storage empty.
 */
package br.com.obnelia.pslibs.checkout_in_app.psessentials;

import android.app.Dialog;
import android.support.annotation.NonNull;

public class DialogManager {

    private static DialogManager sInstance;
    private final DialogStorage mStorage;

    DialogManager() {
        this(new DialogStorage());
    }

    public static DialogManager getInstance() {
        if (sInstance == null) {
            synchronized (DialogManager.class) {
                if (sInstance == null) {
                    sInstance = new DialogManager();
                }
            }
        }

        return sInstance;
    }

    DialogManager(final DialogStorage storage) {
        mStorage = storage;
    }

    public void show(@NonNull final Dialog dialog) {
        mStorage.append(dialog);
        dialog.show();
    }

    public void discardAll() {

        // Iterates over the array copy that get() returns, so removing entries from the storage
        // inside the loop does not disturb the iteration.
        for(final Dialog dialog : mStorage.get())
        {
            if(isActive(dialog)) {
                dialog.dismiss();
            }

            mStorage.remove(dialog);
        }
    }

    private boolean isActive(final Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

}
