package br.com.obnelia.pslibs.checkout_in_app.pscard.view.fragment.impl;

import android.support.v4.app.Fragment;
import android.view.View;

import br.com.obnelia.pslibs.checkout_in_app.pscard.presenter.impl.FlowPresenter;
import br.com.obnelia.pslibs.checkout_in_app.pscard.view.activity.PSCardScanActivity;
import br.com.obnelia.pslibs.ui.PSLoadingUI;

/**
 * Classe onde base para os Fragments.
 */
public class BaseFragment extends Fragment {

    public View rootView;
    protected PSLoadingUI mLoading;
    protected String oldTitle;

    /**
     * Metodo usando para obter o Presenter da Activity no Fragment.
     *
     * @return  FlowPresenter
     */
    FlowPresenter getFlowPresenter() {
        // This assumes the host is PSCardScanActivity; after that activity's onDestroy the result
        // is null.
        return ((PSCardScanActivity)getActivity()).getFlowPresenter();
    }

    /**
     * Retorna a View raiz inflada por este Fragment.
     *
     * @return View
     */
    @Override
    public View getView() {
        // Returns the view stored in onCreateView, so subclasses must assign rootView there.
        return rootView;
    }
}
