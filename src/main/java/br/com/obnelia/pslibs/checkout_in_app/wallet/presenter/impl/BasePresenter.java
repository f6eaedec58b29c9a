/*
 * Holds a Context and a FragmentFlowManager and builds presenters from them. Each call to
 * registerPresenter or loginPresenter creates a new instance and overwrites the stored field, so
 * repeated calls never share presenter state.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.impl;

import android.content.Context;

import br.com.obnelia.pslibs.checkout_in_app.wallet.view.util.FragmentFlowManager;

import java.io.Serializable;

public class BasePresenter implements Serializable {

    private Context context;

    private RegisterPresenter registerPresenter;
    private FragmentFlowManager flowManager;
    private LoginPresenter loginPresenter;

    public BasePresenter(Context context, FragmentFlowManager flowManager) {
        this.context = context;
        this.flowManager = flowManager;
    }


    /**
     * Called at every completion point of the add-card flow; each call returns a new
     * RegisterPresenter.
     */
    public RegisterPresenter registerPresenter() {
        registerPresenter = new RegisterPresenter(context, flowManager);
        return registerPresenter;
    }

    /**
     * The login listener is bound at creation, so a different listener requires a new call.
     */
    public LoginPresenter loginPresenter(LoginPresenter.LoginListener loginListener){
        loginPresenter = new LoginPresenter(context, loginListener);
        return loginPresenter;
    }
}
