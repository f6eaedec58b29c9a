/*
 * Holds one activity in a static field, so every wrapper instance shares it and whichever
 * constructor or update call ran last decides what get returns.
 */
package br.com.obnelia.pslibs.checkout_in_app.psessentials;

import android.support.v7.app.AppCompatActivity;

public class ActivityWrapper {
    private static AppCompatActivity sActivity;

    public ActivityWrapper(final AppCompatActivity activity) {
        sActivity = activity;
    }

    public AppCompatActivity get() {
        return sActivity;
    }

    public void update(final AppCompatActivity activity) {
        sActivity = activity;
    }
}
