/*
 * Shows the login screen and turns its events into calls on a login presenter, then reacts to the
 * presenter's answers. The view component's onEventListener starts a login, a password recovery or
 * account creation. The first two show a loading overlay kept in mLoading, which the loginListener
 * callbacks dismiss when the presenter replies. A successful login whose credentials carry status
 * REGISTERED_ON_PLATFORM_ONLY hands the typed email and password to a new RegisterFragment through
 * completeRegister; any other success moves the wallet's screen manager to the next screen. The
 * activity title is swapped in onCreate, carried through saved state and put back in onDestroy.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.view.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.wallet.PSCheckoutWallet;
import br.com.obnelia.pslibs.checkout_in_app.wallet.bo.DataStorageApp;
import br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.impl.LoginPresenter;
import br.com.obnelia.pslibs.checkout_in_app.wallet.util.ApplicationUtilities;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.components.LoginViewComponent;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.Credentials;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PlatformDataResponseVO;
import br.com.obnelia.pslibs.ui.PSLoadingUI;

/**
 * Fragment de login
 */
public class LoginFragment extends BaseFragment {

    // Private
    protected LoginViewComponent loginViewComponent;
    /**
     * Created in initComponents and bound to loginListener, so every result of login, platform or
     * password-recovery calls comes back through that listener.
     */
    private LoginPresenter presenter;

    // Constants
    public static final String TAG = "LoginFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the current title so onDestroy can put it back after this screen sets its own.
        oldTitle = getActivity().getTitle().toString();
        getActivity().setTitle(R.string.login_toolbar_title);
    }

    /**
     * Inicializa os componentes necessarios
     */
    @Override
    public void initComponents() {
        super.initComponents();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Needs rootView already inflated; onCreateView calls initComponents right after inflating
        // it.
        loginViewComponent = (LoginViewComponent) rootView.findViewById(R.id.login_component);
        loginViewComponent.addOnEventListener(onEventListener);

        presenter = getPresenter().loginPresenter(loginListener);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only on the first call. Later calls find rootView already
        // set, pop the top back stack entry and return the same view, so listeners are not
        // registered twice.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.login_screen, container, false);
            initComponents();

        } else {

            // Pop the top entry off the back stack
            getFragmentManager().popBackStack();

        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns validation back on; onCreateAccoount switches it off before leaving for the
        // register screen.
        loginViewComponent.enableValidate(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onViewStateRestored.
        outState.putString("OLD_TITLE", oldTitle);
        outState.putString("TITLE", getActivity().getTitle().toString());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // The bundle is null on first creation, so the title set in onCreate stays.
        if (savedInstanceState != null) {
            oldTitle=savedInstanceState.getString("OLD_TITLE");
            getActivity().setTitle(savedInstanceState.getString("TITLE"));
        }

        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Puts back the title kept in onCreate or restored from state, then stops any overlay
        // still showing and drops the reference so late callbacks find null.
        getActivity().setTitle(oldTitle);

        stopLoading();
        mLoading = null;
    }

    @Override
    public void onHomeButtonPressed() {
        // Pops this screen only when no RegisterFragment is among the manager's fragments; with a
        // LoginFragment and a RegisterFragment both present, the home press does nothing here.
        boolean noRegisterFragment = true;

        for (Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof RegisterFragment) {
                noRegisterFragment = false;
                break;
            }
        }

        if (noRegisterFragment) {
            getFragmentManager().popBackStack();
        }
    }

    // Listeners
    LoginViewComponent.OnEventListener onEventListener = new LoginViewComponent.OnEventListener() {
        @Override
        public void onLogin(String email, String password) {
            // Each request makes a new overlay; the callbacks dismiss whichever one mLoading holds
            // at that moment.
            mLoading = new PSLoadingUI(getContext());
            mLoading.show();

            presenter.login(email,password);
        }

        @Override
        public void onForgotPassword(String email) {

            mLoading = new PSLoadingUI(getContext());
            mLoading.show();

            presenter.forgotPassword(email);

        }

        @Override
        public void onCreateAccoount() {
            // Switches validation off before the screen is replaced; onResume switches it on again
            // when this screen returns.
            loginViewComponent.enableValidate(false);
            getFlowManager().replaceFragment(new RegisterFragment(), RegisterFragment.TAG);
        }
    };

    /**
     * Listener do login da iface
     */
    public LoginPresenter.LoginListener loginListener = new LoginPresenter.LoginListener() {
        @Override
        public void onLoginSuccess(Credentials credentials) {

            // mLoading is null after onDestroy, so this check lets a late callback run without
            // failing.
            if (mLoading != null) mLoading.dismiss();
            // A fragment removed while the request ran goes no further; the token is already stored.
            if (!isAdded()) return;

            // A null or any other status takes the welcome path; only REGISTERED_ON_PLATFORM_ONLY
            // sends the credentials on to finish registration, read back from the component rather
            // than from the callback.
            if (credentials.getStatus()!=null && credentials.getStatus().equals("REGISTERED_ON_PLATFORM_ONLY")) {
                completeRegister(loginViewComponent.getEmail(), loginViewComponent.getPassword());
            } else {
                Snackbar.make(rootView, "Bem vindo! " + DataStorageApp.getDisplayNameTitle(getActivity()), Snackbar.LENGTH_LONG).show();
                PSCheckoutWallet.getScreenManager().nextScreen();
            }
        }

        @Override
        public void onLoginFail(String message) {
            if (mLoading != null) mLoading.dismiss();
            // A failed login only marks the form as wrong, while onLoginError below shows the
            // message in a dialog.
            loginViewComponent.setErrorStatus();
        }

        @Override
        public void onLoginError(String message) {
            if (mLoading != null) mLoading.dismiss();
            ApplicationUtilities.showAlertDialog(getActivity(), message);
        }

        @Override
        public void onCompleteRegister(PlatformDataResponseVO responseVO) {
          // Do nothing...
        }

        @Override
        public void onLoginFogotPasswordSuccess() {
            stopLoading();
            loginViewComponent.showForgotPasswordConfirmation();
        }

        @Override
        public void onLoginFogotPasswordError(String messageError) {
            stopLoading();

            Snackbar snack = Snackbar.make(rootView, messageError, Snackbar.LENGTH_LONG);
            snack.show();
        }
    };

    /**
     * Sets the credentials before the new fragment's view exists, so its initComponents finds a
     * non-empty email and opens the complete-registration dialog at once.
     */
    public void completeRegister(String email, String password){
        RegisterFragment fragment = new RegisterFragment();
        fragment.setCretendials(email, password);
        getFlowManager().replaceFragmentWithoutAnimation(fragment, RegisterFragment.TAG);
    }

}
