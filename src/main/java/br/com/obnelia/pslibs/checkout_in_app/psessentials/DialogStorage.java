/*
 * Ordered list of the dialogs that DialogManager tracks. get returns an array copy, so callers can
 * remove entries while iterating it. Duplicates are kept, and remove drops only the first equal
 * entry.
 */
package br.com.obnelia.pslibs.checkout_in_app.psessentials;

import android.app.Dialog;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

class DialogStorage {

    private final List<Dialog> mDialogs = new ArrayList<Dialog>();

    public int size() {
        return mDialogs.size();
    }

    public void append(@NonNull final Dialog e) {
        mDialogs.add(e);
    }

    public Dialog[] get() {
        return mDialogs.toArray(new Dialog[size()]);
    }

    public void remove(final Dialog dialog) {
        mDialogs.remove(dialog);
    }
}
