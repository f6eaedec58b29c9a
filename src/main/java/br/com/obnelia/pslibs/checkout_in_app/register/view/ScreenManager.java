package br.com.obnelia.pslibs.checkout_in_app.register.view;

import android.view.ViewGroup;

import br.com.obnelia.pslibs.checkout_in_app.register.view.screen.RegisterScreen;

/**
 * Interface for a screen-watcher.
 */

public interface ScreenManager {

    /**
     * Shows the next warning on a register screen
     *
     * @param parent main view that has the child to be removed
     */
    void show(ViewGroup parent);

    /**
     * Changes the current warning screen
     *
     * @param parent      main view that has the child to be removed
     * @param newRegScreen new warning screen
     */
    void changeScreen(ViewGroup parent, RegisterScreen newRegScreen);

    /**
     * Goes back to the previous screen
     *
     * @param parent main view that has the child to be removed
     * @return true if there were Screens to go back and false if there isn't any screen anymore
     */
    boolean back(ViewGroup parent);

}
