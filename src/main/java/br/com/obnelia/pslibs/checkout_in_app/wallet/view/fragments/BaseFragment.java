/*
 * Common base for the wallet fragments. It holds the rootView that subclasses inflate, reads
 * pagSeguroContainer from the arguments, and builds a FragmentFlowManager and a BasePresenter for
 * subclasses to share. Subclasses assign rootView in onCreateView and then call initComponents,
 * which needs the fragment to be attached to its activity.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.view.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.impl.BasePresenter;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.util.FragmentFlowManager;
import br.com.obnelia.pslibs.ui.PSLoadingUI;

public class BaseFragment extends Fragment {

    /**
     * getView returns this field, so it stays null until a subclass assigns it.
     */
    public View rootView;
    protected String oldTitle;
    protected transient int pagSeguroContainer;
    protected PSLoadingUI mLoading;
    private transient BasePresenter basePresenter;
    private FragmentFlowManager flowManager;

    @Override
    public void onStop() {
        super.onStop();
    }

    public void initComponents() {
        // With no arguments, pagSeguroContainer keeps its default of 0.
        if (getArguments() != null) {
            loadParams(getArguments());
        }

        // The flow manager gets the activity's fragment manager, the container id and the raw
        // arguments, which may be null.
        flowManager = new FragmentFlowManager(
                getActivity().getSupportFragmentManager(),
                pagSeguroContainer, getArguments());

        basePresenter = new BasePresenter(getContext(), flowManager);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * Gives the framework's own view, which can differ from rootView.
     */
    View getFragmentView() {
        return super.getView();
    }

    private void loadParams(Bundle arguments) {
        if (arguments != null) {
            pagSeguroContainer = arguments.getInt("pagSeguroContainer");
        }

    }

    protected void stopLoading() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }

    public FragmentFlowManager getFlowManager() {
        return flowManager;
    }

    public BasePresenter getPresenter() {
        return basePresenter;
    }

    public void onHomeButtonPressed() {
    }

    /**
     * By default the fragment reports back presses as handled.
     */
    public boolean onBackPressed() {
        return true;
    }
}
