/*
 * Hosts a registration flow in a RegisterControl container and reacts to how each attempt ends.
 * The container's StateListener reports a status code: codes 1 to 6 open a login dialog built by
 * showLoginDialog, 0 goes on to adding a card and -1 reports the error. Logins made in that dialog
 * answer through loginListener, which either confirms the login or turns platform data into a
 * RegisterData and completes the registration. controlDismissDialog records why the dialog closed
 * and is passed on when it dismisses. Credentials handed in through setCretendials open the dialog
 * in platform-data mode as soon as the view is built.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.view.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.register.SafePayRegister;
import br.com.obnelia.pslibs.checkout_in_app.register.listener.StateListener;
import br.com.obnelia.pslibs.checkout_in_app.register.view.DialogHostClosedObserver;
import br.com.obnelia.pslibs.checkout_in_app.register.view.helper.UserType;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterData;
import br.com.obnelia.pslibs.checkout_in_app.wallet.bo.DataStorageApp;
import br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.impl.LoginPresenter;
import br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.impl.RegisterPresenter;
import br.com.obnelia.pslibs.checkout_in_app.wallet.util.ApplicationUtilities;
import br.com.obnelia.pslibs.checkout_in_app.wallet.util.StringManipulation;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.components.LoginViewComponent;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.components.RegisterControl;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.Credentials;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PlatformDataResponseVO;
import br.com.obnelia.pslibs.ui.FancyEditField;
import br.com.obnelia.pslibs.ui.FancySpinner;
import br.com.obnelia.pslibs.ui.FullscreenDialog;
import br.com.obnelia.pslibs.ui.PSLoadingUI;
import br.com.obnelia.pslibs.ui.utils.StringUtils;

/**
 * Fragment de inicialização do registro de usuario
 */
public class RegisterFragment extends BaseFragment {

    // Constantes
    public static final String TAG = "RegisterFragment";

    // Privates
    private RegisterControl mContainer;
    private PSLoadingUI loader;
    /**
     * Taken from the base presenter in initComponents; used for the card step after status 0 and
     * for reporting status -1.
     */
    private RegisterPresenter registerPresenter;
    /**
     * The login dialog now showing; the continue button sets it to null after dismissing it.
     */
    private Dialog mDialog;
    /**
     * Why the dialog closed: starts as the back-button value, is reset before each new dialog, and
     * is replaced just before dismissal by the continue button or by a completed registration.
     */
    private int controlDismissDialog = DialogHostClosedObserver.DIMISS_BACK_ANDROID_BUTTON;
    private LoginViewComponent loginViewComponent; // Utilizada no login_dialog
    /**
     * Filled by setCretendials before the view exists; email is cleared once initComponents has
     * used it.
     */
    private String email, password;
    private String oldTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the current title so onDestroy can put it back.
        oldTitle = getActivity().getTitle().toString();
        getActivity().setTitle(R.string.register_toolbar_title);
    }

    @Override
    public void initComponents() {
        super.initComponents();
        loader = new PSLoadingUI(getContext());

        mContainer = (RegisterControl) rootView.findViewById(R.id.register_container);
        // Set before any registration attempt can end, so every status reaches getStateListener's
        // handler.
        mContainer.setListener(getStateListener());

        registerPresenter = getPresenter().registerPresenter();

        // Only runs when setCretendials was called with a non-empty email before the view was
        // created; the email is then cleared, so a recreated view does not run it again.
        if(!StringUtils.isEmpty(email)){
            setupCompleteRegister();
            email = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Unlike LoginFragment, inflates a fresh view on every call and runs initComponents again,
        // so the container is rebuilt each time.
        rootView = inflater.inflate(R.layout.register_screen, container, false);
        initComponents();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Only takes effect when called before the view is created, because initComponents is the one
     * place that reads these fields.
     */
    public void setCretendials(String email, String password){
        this.email = email;
        this.password = password;
    }

    private void setupCompleteRegister(){
        // Opens the dialog in platform-data mode with the stored credentials, then asks the
        // presenter for platform data right away; a reply reaches
        // loginListener.onCompleteRegister, which fills the registration and dismisses the dialog.
        String loginTitle = getResources().getString(R.string.register_complete);
        String loginButton = getResources().getString(R.string.login_new_mail_text);
        RegisterData rd = new RegisterData();
        rd.setEmail(email);
        rd.setPassword(password);
        showLoginDialog(loginTitle, loginButton, true, rd, true);
        getPresenter().loginPresenter(loginListener).platformData(email, password);
    }

    private StateListener getStateListener() {
        return new StateListener() {
            @Override
            public void onFinish(RegisterData registerData, int registerStatus) {

                // Statuses 1 and 2 differ only in the last argument: 1 makes the dialog log in
                // normally, 2 makes it request platform data. Any status not listed here does
                // nothing.
                if (registerStatus == 1) {

                    // E-mail ja em uso
                    String loginTitle = getResources().getString(R.string.login_email_in_use_message);
                    String loginButton = getResources().getString(R.string.login_new_mail_text);
                    showLoginDialog(loginTitle, loginButton, true, registerData, false);

                } else if (registerStatus == 2) {

                    // E-mail em uso, cadastro precisa ser completado
                    String loginTitle = getResources().getString(R.string.login_email_in_use_message);
                    String loginButton = getResources().getString(R.string.login_new_mail_text);
                    showLoginDialog(loginTitle, loginButton, true, registerData, true);

                } else if (registerStatus == 3 ||
                        registerStatus == 5 ||
                        registerStatus == 4 ||
                        registerStatus == 6) {

                    // Documento (CPF/CNPJ) ja em uso
                    String loginTitle = getResources().getString(R.string.login_document_in_use_message);
                    String documentType, myValue;

                    // An individual gets the CPF with one pattern; any other user type gets the
                    // CNPJ with the other.
                    if (registerData.getUserType() == UserType.INDIVIDUALS) {
                        documentType = "CPF";
                        myValue =  StringManipulation.mask(registerData.getCPF(), "###.###.###-##");
                    } else {
                        documentType = "CNPJ";
                        myValue = StringManipulation.mask(registerData.getCNPJ(), "##.###.###/####-##");
                    }

                    // Fills the placeholders, so a template "{0}: {1}" for an individual becomes
                    // "CPF: " followed by the masked number.
                    loginTitle = loginTitle.replace("{0}", documentType).replace("{1}", myValue);

                    String loginButton = getResources().getString(R.string.login_new_mail_document_text);
                    // Whether the dialog offers to continue with this registration depends on the
                    // data's own flag here, while statuses 1 and 2 always offer it.
                    showLoginDialog(loginTitle, loginButton, registerData.isRegistrationEnabled(), registerData, false);

                } else if (registerStatus == 0) {

                    // The container is reset before the card step starts, and its id is passed so
                    // the presenter can target it.
                    SafePayRegister.reset(mContainer);
                    registerPresenter.addCardAfterRegister(getActivity(), registerData, mContainer.getId());

                } else if(registerStatus ==  -1){
                    // For a failure the error is reported first and the container reset
                    // afterwards.
                    registerPresenter.errorRegister(registerData.getErrorMessage());
                    SafePayRegister.reset(mContainer);
                }

            }
        };
    }

    private void showLoginDialog(CharSequence title, CharSequence loginButtonText, boolean registerEnabled, final RegisterData registerData, final boolean platformData) {

        // Inflated with no parent because the dialog built below becomes its container.
        View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.login_dialog, null);

        loginViewComponent = (LoginViewComponent) dialogLayout.findViewById(R.id.login_component);
        loginViewComponent.setEnableLoginInRegisterMode();

        final FancySpinner emailSpinner = (FancySpinner) dialogLayout.findViewById(R.id.mail_selector);
        final FancyEditField userField = (FancyEditField) dialogLayout.findViewById(R.id.mail_field);
        final FancyEditField passwordField = (FancyEditField) dialogLayout.findViewById(R.id.password_field);

        // Reset for every new dialog so an OK or complete-registration value from an earlier
        // dialog is not reported for this one.
        controlDismissDialog = DialogHostClosedObserver.DIMISS_BACK_ANDROID_BUTTON;

        loginViewComponent.addOnEventListener(new LoginViewComponent.OnEventListener() {
            @Override
            public void onLogin(String email, String password) {
                // platformData picks the presenter call: fetching platform data to complete a
                // registration, or a plain login.
                if(platformData){
                    getPresenter().loginPresenter(loginListener).platformData(email, password);
                }else {
                    getPresenter().loginPresenter(loginListener).login(email, password);
                }
            }

            @Override
            public void onForgotPassword(String email) {
                // Shares the inherited mLoading with the password-recovery callbacks, which stop
                // it.
                mLoading = new PSLoadingUI(getContext());
                mLoading.show();
                getPresenter().loginPresenter(loginListener).forgotPassword(email);
            }

            @Override
            public void onCreateAccoount() {
                // Dismisses with controlDismissDialog still at its back-button value, so the
                // dismiss listener reports it that way, then focuses the dialog component's mail
                // field.
                RegisterFragment.this.mDialog.dismiss();
                RegisterFragment.this.loginViewComponent.findViewById(R.id.mail_field).requestFocus();
            }
        });

        // Se nao tem linkedEmails, esconde o spinner de emails
        if (registerData.getLinkedEmails() == null) {
            // Without linked emails the plain field is shown and filled with the registration
            // email, and focus goes to the password; otherwise the spinner lists the linked
            // emails.
            userField.setVisibility(View.VISIBLE);
            emailSpinner.setVisibility(View.GONE);
            userField.setValue(registerData.getEmail());
            passwordField.getEditTextReference().requestFocus();
        } else {
            emailSpinner.setVisibility(View.VISIBLE);
            emailSpinner.setItems(registerData.getLinkedEmails());
        }

        if (!registerEnabled) {
            // Esconde a opcao de continuar com um outro user
            dialogLayout.findViewById(R.id.register_continue_option_box).setVisibility(View.GONE);
        }

        // With no activity attached no dialog is built or shown, and mDialog keeps whatever it
        // held before.
        if (getActivity() != null) {
            // Phones get a fullscreen dialog; tablets get an AlertDialog in the TabletDialog style
            // around the same layout.
            if (!getResources().getBoolean(R.bool.is_tablet)) {

                FullscreenDialog.Builder dialogBuilder = new FullscreenDialog.Builder(getContext());
                dialogBuilder.setTitle(R.string.login_dialog_title);
                dialogBuilder.setView(dialogLayout);
                dialogBuilder.hideIcon();
                mDialog = dialogBuilder.create();

            } else {

                mDialog = new android.support.v7.app.AlertDialog.Builder(this.getContext(), R.style.TabletDialog)
                        .setView(dialogLayout)
                        .create();

            }

            // Shown before the lookups below, which search the dialog's own views for the title
            // and continue button.
            mDialog.show();

            TextView continueButton = (TextView) mDialog.findViewById(R.id.continue_this_register_button);
            TextView textTitle = (TextView) mDialog.findViewById(R.id.announcement_text);
            textTitle.setText(title);
            continueButton.setText(loginButtonText);

            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before dismiss because the dismiss listener reads it when it fires.
                    controlDismissDialog = DialogHostClosedObserver.DIMISS_OK_BUTTON;
                    mDialog.dismiss();
                    mDialog = null;
                }
            });

            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Passes on the reason: the back-button default, the OK value from the
                    // continue button, or COMPLETE_REGISTER from onCompleteRegister.
                    SafePayRegister.closeDialogListen(controlDismissDialog);
                }
            });

        }
    }

    LoginPresenter.LoginListener loginListener = new LoginPresenter.LoginListener() {

        @Override
        public void onLoginSuccess(Credentials credentials) {
            // In this screen a successful plain login only shows an alert with the stored display
            // name; the dialog stays open.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Login Ok");
            builder.setMessage(DataStorageApp.getDisplayNameTitle(getActivity()));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        }

        @Override
        public void onLoginFail(String message) {
            // loginViewComponent is null until showLoginDialog has run once.
            if (loginViewComponent != null) {
                loginViewComponent.setErrorStatus();
            }
        }

        @Override
        public void onLoginError(String message) {
            ApplicationUtilities.showAlertDialog(getActivity(), message);
        }

        @Override
        public void onLoginFogotPasswordSuccess() {
            stopLoading();
            loginViewComponent.showForgotPasswordConfirmation();
        }

        @Override
        public void onLoginFogotPasswordError(String messageError) {
            stopLoading();
            ApplicationUtilities.showAlertDialog(getActivity(), messageError);
        }

        @Override
        public void onCompleteRegister(PlatformDataResponseVO responseVO) {

            // Only non-null response fields are copied, so each missing one keeps RegisterData's
            // default; a null user detail skips all address and CPF fields.
            RegisterData registerData = new RegisterData();

            if(responseVO.getName() != null){
                registerData.setUserName(responseVO.getName());
            }

            if(responseVO.getPassword() != null){
                registerData.setPassword(responseVO.getPassword());
            }

            if(responseVO.getEmail() != null){
                registerData.setEmail(responseVO.getEmail());
            }

            if(responseVO.getUserDetail() != null){

                if(responseVO.getUserDetail().getCpf() != null){
                    registerData.setCPF(responseVO.getUserDetail().getCpf());
                }

                if(responseVO.getUserDetail().getPostalCode() != null){
                    registerData.setPostalCode(responseVO.getUserDetail().getPostalCode());
                }

                if(responseVO.getUserDetail().getStreet() != null){
                    registerData.setAddress(responseVO.getUserDetail().getStreet());
                }

                if(responseVO.getUserDetail().getNumber() != null){
                    registerData.setAddressNumber(responseVO.getUserDetail().getNumber());
                }

                if(responseVO.getUserDetail().getComplement() != null){
                    registerData.setAddressDetail(responseVO.getUserDetail().getComplement());
                }

                if(responseVO.getUserDetail().getDistrict() != null){
                    registerData.setDistrict(responseVO.getUserDetail().getDistrict());
                }

                if(responseVO.getUserDetail().getCity() != null){
                    registerData.setCity(responseVO.getUserDetail().getCity());
                }

                if(responseVO.getUserDetail().getFederationUnit() != null){
                    registerData.setGovState(responseVO.getUserDetail().getFederationUnit());
                }
            }

            // Completes first, then records the reason before dismissing so the dismiss listener
            // reports COMPLETE_REGISTER. If the continue button already set mDialog to null,
            // nothing is dismissed.
            SafePayRegister.completeRegister(registerData);
            controlDismissDialog = DialogHostClosedObserver.COMPLETE_REGISTER;
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The container's own state goes under REGISTER_CONTROL; onViewStateRestored reads it back
        // with the titles.
        outState.putParcelable("REGISTER_CONTROL", mContainer.onSaveInstanceState());
        outState.putString("OLD_TITLE", oldTitle);
        outState.putString("TITLE", getActivity().getTitle().toString());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        if(savedInstanceState!=null){
            // Restores into the container that onCreateView has just rebuilt.
            mContainer.onRestoreInstanceState(savedInstanceState.getParcelable("REGISTER_CONTROL"));
            oldTitle=savedInstanceState.getString("OLD_TITLE");
            getActivity().setTitle(savedInstanceState.getString("TITLE"));
        }

        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().setTitle(oldTitle);

        // Cleared so onBackPressed and onHomeButtonPressed find null after destruction.
        mContainer = null;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when there is no container; otherwise the opposite of mContainer.back(), so
        // back() returning true gives false.
        return (mContainer != null)? (!mContainer.back()) : true;
    }

    @Override
    public void onHomeButtonPressed() {
        // Disables the view, resets the container if one exists, then pops this screen in that
        // order.
        if (rootView != null) {
            rootView.setEnabled(false);
        }

        if (mContainer != null) {
            SafePayRegister.reset(mContainer);
        }

        getFragmentManager().popBackStack();
    }
}
