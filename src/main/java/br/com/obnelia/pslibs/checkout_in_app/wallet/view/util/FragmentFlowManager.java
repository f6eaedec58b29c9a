package br.com.obnelia.pslibs.checkout_in_app.wallet.view.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * The pscard FragmentFlowManager, plus what the wallet's screens also ask for: a replace without
 * the slide animations, going back to the login and closing the whole library. The pscard class
 * already commits allowing state loss.
 */
public class FragmentFlowManager extends br.com.obnelia.pslibs.checkout_in_app.pscard.view.fragment.impl.FragmentFlowManager {

    public FragmentFlowManager(FragmentManager fragmentManager, int container, Bundle libBundle) {
        super(fragmentManager, container, libBundle);
    }

    public void replaceFragmentStateLoss(Fragment fragment, String tag) {
        replaceFragment(fragment, tag);
    }

    public void replaceFragmentStateLoss(Fragment fragment, Bundle bundle, String tag) {
        replaceFragment(fragment, bundle, tag);
    }

    public void replaceFragmentWithoutAnimation(Fragment fragment, String tag) {
        fragment.setArguments(libBundle);
        mFragmentManager.beginTransaction().replace(mContainer, fragment, tag).addToBackStack(null).commitAllowingStateLoss();
    }

    /** Back to the login, the library's first screen. */
    public void registerBackToLogin() {
        restartLib();
    }

    /** Closes the library: pops the whole back stack. */
    public void closeAllFragments() {
        mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
