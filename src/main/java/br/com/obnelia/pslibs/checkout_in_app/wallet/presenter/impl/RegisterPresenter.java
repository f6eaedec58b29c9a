/*
 * Moves the registration flow between its result screens through a shared FragmentFlowManager,
 * building each screen's arguments as a Bundle under the public key constants. Success carries the
 * email and a card flag, failure carries an error message, and adding a card after registration
 * carries the registration data as JSON. closeRegister() calls closeCurrent twice and then
 * registerBackToLogin.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterData;
import br.com.obnelia.pslibs.checkout_in_app.wallet.bo.DataStorageApp;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.fragments.AddCardAfterRegisterFragment;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.fragments.FailRegisterFragment;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.fragments.SuccessRegisterFragment;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.util.FragmentFlowManager;

import com.google.gson.Gson;

public class RegisterPresenter {

    public static final String KEY_EMAIL_ARG = "EMAIL";
    public static final String KEY_ERROR_ARG = "ERROR";
    public static final String KEY_CARD_OK = "CARD_OK";
    /**
     * The key string differs from the constant's name; readers must use the constant, not the
     * literal.
     */
    public static final String KEY_REGISTER_DATA = "VALIDATOR_PRE_APPROVAL";

    private Context context;
    private FragmentFlowManager flowManager;

    public RegisterPresenter(Context context, final FragmentFlowManager flowManager) {
        this.context = context;
        this.flowManager = flowManager;
    }

    public void completeRegister(String email, boolean isCardOk) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_EMAIL_ARG, email);
        bundle.putBoolean(KEY_CARD_OK, isCardOk);

        SuccessRegisterFragment successRegisterFragment = new SuccessRegisterFragment();
        // This uses the state-loss variant, while the error and add-card screens use plain
        // replaceFragment.
        flowManager.replaceFragmentStateLoss(successRegisterFragment, bundle, "SuccessRegisterFragment");
    }

    public void errorRegister(String error) {
        FailRegisterFragment failRegisterFragment = new FailRegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ERROR_ARG, error);

        flowManager.replaceFragment(failRegisterFragment, bundle, "FailRegisterFragment");
    }

    public void closeRegister() {
        flowManager.closeCurrent();
        flowManager.closeCurrent();
        flowManager.registerBackToLogin();
    }

    public void addCardAfterRegister(final Activity activity, RegisterData registerData, int pagSeguroContainer) {

        Bundle bundle = new Bundle();

        // The token is stored before the add-card screen opens, and the registration data is
        // serialized to a Gson JSON string, not put as an object.
        DataStorageApp.setToken(activity, registerData.getToken());
        bundle.putString(KEY_REGISTER_DATA, new Gson().toJson(registerData));

        AddCardAfterRegisterFragment addCardRegFrag = new AddCardAfterRegisterFragment();
        addCardRegFrag.setPagSeguroContainer(pagSeguroContainer);
        flowManager.replaceFragment(addCardRegFrag, bundle, "AddCardAfterRegisterFragment");
    }
}
