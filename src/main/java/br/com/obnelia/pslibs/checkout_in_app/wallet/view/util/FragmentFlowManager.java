package br.com.obnelia.pslibs.checkout_in_app.wallet.view.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import br.com.obnelia.pslibs.checkout_in_app.R;

/**
 * Replaces fragments in the library's container, each on the back stack under its tag. A new
 * fragment gets the library bundle plus its own arguments plus the extra bundle given.
 */
public class FragmentFlowManager {

    private final FragmentManager mFragmentManager;
    private final int mContainer;
    private final Bundle libBundle;

    public FragmentFlowManager(FragmentManager fragmentManager, int container, Bundle libBundle) {
        this.mFragmentManager = fragmentManager;
        this.mContainer = container;
        this.libBundle = libBundle;
    }

    public void replaceFragment(Fragment fragment, String tag) {
        replace(fragment, null, tag, true, false);
    }

    public void replaceFragment(Fragment fragment, Bundle bundle, String tag) {
        replace(fragment, bundle, tag, true, false);
    }

    public void replaceFragmentStateLoss(Fragment fragment, String tag) {
        replace(fragment, null, tag, true, true);
    }

    public void replaceFragmentStateLoss(Fragment fragment, Bundle bundle, String tag) {
        replace(fragment, bundle, tag, true, true);
    }

    public void replaceFragmentWithoutAnimation(Fragment fragment, String tag) {
        replace(fragment, null, tag, false, false);
    }

    public void closeCurrent() {
        mFragmentManager.popBackStack();
    }

    /** Pops every screen above the login screen. */
    public void registerBackToLogin() {
        mFragmentManager.popBackStack("LoginFragment", 0);
    }

    /** Closes the library: pops the whole back stack. */
    public void closeAllFragments() {
        mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void replace(Fragment fragment, Bundle bundle, String tag, boolean animate, boolean stateLoss) {
        Bundle args = libBundle == null ? new Bundle() : new Bundle(libBundle);
        if (fragment.getArguments() != null) {
            args.putAll(fragment.getArguments());
        }
        if (bundle != null) {
            args.putAll(bundle);
        }
        fragment.setArguments(args);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
        }
        transaction.replace(mContainer, fragment, tag).addToBackStack(tag);
        if (stateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }
}
