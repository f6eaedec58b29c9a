/*
 * Swaps fragments into one container view through a FragmentManager, using slide animations and a
 * back-stack entry for each swap, so closeCurrent steps back one screen. Every fragment shown
 * receives the same shared libBundle as its arguments. restartLib pops back to the first
 * back-stack entry.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.view.fragment.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import br.com.obnelia.pslibs.checkout_in_app.R;

public class FragmentFlowManager {

    protected FragmentManager mFragmentManager;
    protected Bundle libBundle;
    protected int mContainer;

    public FragmentFlowManager(FragmentManager fragmentManager, int container, Bundle libBundle) {
        this.mFragmentManager = fragmentManager;
        this.mContainer = container;
        this.libBundle = libBundle;
    }

    public void replaceFragment(Fragment fragment, String tag) {

        // The same bundle object is given to every fragment shown.
        fragment.setArguments(libBundle);

        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        transaction.setCustomAnimations(R.anim.slide_in_left
                , R.anim.slide_out_left
                , R.anim.slide_in_right
                , R.anim.slide_out_right);

        transaction.replace(mContainer, fragment, tag);

        transaction.addToBackStack(null);

        // Still commits after the activity has saved its state, at the cost of the change not
        // being kept in that saved state.
        transaction.commitAllowingStateLoss();
    }

    public void replaceFragment(Fragment fragment, Bundle bundle, String tag) {

        // Merges into the shared bundle, so these keys overwrite equal keys and stay visible to
        // every later fragment.
        libBundle.putAll(bundle);

        fragment.setArguments(libBundle);

        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        transaction.setCustomAnimations(R.anim.slide_in_left
                , R.anim.slide_out_left
                , R.anim.slide_in_right
                , R.anim.slide_out_right);

        transaction.replace(mContainer, fragment, tag);

        transaction.addToBackStack(null);

        transaction.commitAllowingStateLoss();
    }

    public void closeCurrent() {
        mFragmentManager.popBackStack();
    }

    public void restartLib() {

        // Pops the entry at index 1 and everything above it, leaving only the first entry. With
        // fewer than two entries, the index lookup fails.
        mFragmentManager.popBackStack(mFragmentManager.getBackStackEntryAt(1).getId()
                , FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

}
