package br.com.obnelia.pslibs.checkout_in_app.wallet.view.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * The pscard FragmentFlowManager, plus what the wallet's screens also ask for: a replace without
 * the slide animations and closing the whole library.
 */
public class FragmentFlowManager extends br.com.obnelia.pslibs.checkout_in_app.pscard.view.fragment.impl.FragmentFlowManager {

    public FragmentFlowManager(FragmentManager fragmentManager, int container, Bundle libBundle) {
        super(fragmentManager, container, libBundle);
    }

    public void replaceFragmentWithoutAnimation(Fragment fragment, String tag) {
        fragment.setArguments(libBundle);
        mFragmentManager.beginTransaction().replace(mContainer, fragment, tag).addToBackStack(null).commitAllowingStateLoss();
    }

    /** Closes the library: pops the whole back stack. */
    public void closeAllFragments() {
        mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
