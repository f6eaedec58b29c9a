/*
 * Account step of the registration flow: it collects an email and a password, checks them locally
 * and on a server, then opens the next screen chosen by the configured register type. setup wires
 * the fields. Every edit and the email's lost-focus validator call validateForm, which turns the
 * continue button on or off. The continue button and the keyboard's NEXT/DONE action both run
 * validate and then goToNextStep. The server check goes through the presenter, and its three
 * onValidateMail callbacks close the progress and recompute the form. The flow data in mState is
 * shared with the other screens, and the dialog-close observer is registered in setup.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.view.screen;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.register.SafePayRegister;
import br.com.obnelia.pslibs.checkout_in_app.register.presenter.AccountPresenter;
import br.com.obnelia.pslibs.checkout_in_app.register.presenter.impl.AccountPresenterImpl;
import br.com.obnelia.pslibs.checkout_in_app.register.presenter.impl.FlowStatePresenter;
import br.com.obnelia.pslibs.checkout_in_app.register.util.Criteria;
import br.com.obnelia.pslibs.checkout_in_app.register.util.Evaluator;
import br.com.obnelia.pslibs.checkout_in_app.register.util.FlowStep;
import br.com.obnelia.pslibs.ui.utils.StringUtils;
import br.com.obnelia.pslibs.checkout_in_app.register.view.AccountView;
import br.com.obnelia.pslibs.checkout_in_app.register.view.DialogHostClosedObserver;
import br.com.obnelia.pslibs.checkout_in_app.register.view.helper.RegisterType;
import br.com.obnelia.pslibs.checkout_in_app.register.view.helper.UserType;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.BaseResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.register.widgets.CriteriaMeeter;
import br.com.obnelia.pslibs.checkout_in_app.register.widgets.Tooltip;
import br.com.obnelia.pslibs.ui.FancyEditField;
import br.com.obnelia.pslibs.ui.FancyPasswordField;
import br.com.obnelia.pslibs.ui.FullscreenDialog;
import br.com.obnelia.pslibs.ui.PSLoadingUI;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * mState, mContinueButton, allowProceed, changeScreen and the dialog helpers are inherited from
 * RegisterScreen.
 */
class AccountScreen extends RegisterScreen implements AccountView {

    /**
     * Status codes compared in onValidateMailFailed; each one sends the flow to its own
     * email-already-registered step.
     */
    private final String EMAIL_REGISTERED = "2002";
    private final String EMAIL_REGISTERED_ON_THE_PLATFORM = "2008";

    private ImageView mImgToottipPassword;
    private View mPasswordRules;
    private FancyEditField mEmail;
    private FancyPasswordField mPassword;
    private TextView contractLink;
    /**
     * Backslash-escaped punctuation meant to be spliced inside a regex character class; both the
     * special-character criterion and the invalid-character check in validate use it.
     */
    private static final String VALID_CHARS = "\\'\\^\\!\\#\\$\\%\\&\\*\\(\\)\\+\\-\\=\\{\\}\\|\\[\\]\\\\\\:\\\"\\;\\<\\>\\?\\,\\.\\/\\@\\_";
    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * buildLinkFinalCard loads one of these two pages, chosen from the user type and the register
     * type.
     */
    private static final String URL_PF = "https://pagseguro.obnelia.com.br/registration/contractPF.jhtml";
    private static final String URL_PJ = "https://pagseguro.obnelia.com.br/registration/contractPJ.jhtml";

    private Tooltip mPasswordTooltip;
    private Dialog mDialogToolTip;
    private CriteriaMeeter mCriteriaMeeter;
    private PSLoadingUI loadingUI;

    private AccountPresenter presenter;

    /**
     * The presenter is built with this screen as its view.
     */
    public AccountScreen(Context context, FlowStatePresenter flowController, boolean direction) {
        super(context, flowController, direction);
        presenter = new AccountPresenterImpl(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.account_step_screen;
    }

    @Override
    protected void setup() {

        // Lets the close codes handled in dialogHostClosedObserver reach this screen.
        SafePayRegister.attachDialogHostObserver(dialogHostClosedObserver);

        // Turned on here and off in onDetachedFromWindow, so it follows the screen's attachment.
        setVisibilityContract(true);

        mEmail = (FancyEditField) findViewById(R.id.mail_field);

        // The focus request is posted to run 100 ms later on this thread's looper instead of
        // immediately during setup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mEmail.requestFocus();
            }
        }, 100);

        mEmail.addTextChangedListener(getOnEmailChangeWatcher());
        mEmail.setOnValidateListener(buildEmailValidationListener());
        mEmail.setValidationControl(true);
        mEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // The email is fully checked only when it loses focus; each keystroke just reruns
        // validateForm through the watcher.
        mEmail.setValidationType(FancyEditField.ValidationType.ON_LOST_FOCUS);

        // Looked up from the root view rather than among this screen's own children.
        contractLink = (TextView) getRootView().findViewById(R.id.tv_link_contract);
        contractLink.setOnClickListener(buildLinkFinalCard());

        mImgToottipPassword = (ImageView) findViewById(R.id.img_tooltip_password);
        mPasswordRules = findViewById(R.id.password_rules);

        mPassword = (FancyPasswordField) findViewById(R.id.password_field);
        mPassword.addTextChangedListener(getOnPasswordChangeWatcher());
        mPassword.getEditTextReference().setImeOptions(EditorInfo.IME_ACTION_DONE);
        mPassword.getEditTextReference().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // NEXT and DONE follow the same validate-then-advance path as the continue button.
                // False is returned in every case, so the event is never reported as consumed.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (validate()) {
                        goToNextStep();
                    }
                    return false;
                }
                return false;
            }
        });

        mImgToottipPassword.setOnClickListener(new OnClickListener() {
            // Each tap builds and shows a new full-screen dialog with the password-rules layout,
            // replacing the previous mDialogToolTip reference.
            public void onClick(View v) {
                FullscreenDialog.Builder builder = new FullscreenDialog.Builder(getContext());
                builder.setTitle(R.string.title_dialog_password_rules);
                View v1 = LayoutInflater.from(getContext()).inflate(R.layout.dialog_password_rules, null);

                builder.setView(v1);
                mDialogToolTip = builder.create();
                mDialogToolTip.show();
            }
        });

        // Three criteria are registered. validateForm evaluates them all to refresh the
        // indicators, and validate shows the error of the first entry that getInvalidCriteria
        // returns.
        mCriteriaMeeter = (CriteriaMeeter) findViewById(R.id.criteria_meeter);

        mCriteriaMeeter.addCriteria(new Criteria<String>(
                getString(R.string.criteria_length),
                getString(R.string.error_password_length_rule),
                new Evaluator<String>() {
                    public boolean eval(String test) {
                        // The length must be 8 to 16 inclusive: 7 characters fail, 16 pass and 17
                        // fail.
                        return test.length() >= 8 && test.length() <= 16;
                    }
                }
        ));
        mCriteriaMeeter.addCriteria(new Criteria<String>(
                getString(R.string.criteria_case),
                getString(R.string.error_password_case_rule),
                new Evaluator<String>() {
                    public boolean eval(String test) {
                        // Passes when at least one ASCII letter appears anywhere, with either case
                        // accepted, so "abcdefgh" passes.
                        Pattern p = Pattern.compile("[A-Za-z]");
                        Matcher m = p.matcher(test);
                        return m.find();
                    }
                }
        ));

        mCriteriaMeeter.addCriteria(new Criteria<String>(
                getString(R.string.criteria_special),
                getString(R.string.error_password_special_rule),
                new Evaluator<String>() {
                    public boolean eval(String test) {
                        // Passes when there is a digit or any VALID_CHARS character; for example,
                        // "password1" passes because of the 1.
                        Pattern p = Pattern.compile("[0-9" + VALID_CHARS + "]");
                        Matcher m = p.matcher(test);
                        return m.find();
                    }
                }
        ));

        // Same path as the keyboard action: nothing happens unless validate succeeds.
        mContinueButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (validate()) {
                    goToNextStep();
                }
            }
        });
    }

    /**
     * Shows the contract in a WebView inside a full-screen dialog. JavaScript is enabled, and a
     * default WebViewClient keeps page navigation inside the WebView.
     */
    private View.OnClickListener buildLinkFinalCard() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullscreenDialog.Builder builder = new FullscreenDialog.Builder(getContext());
                builder.setTitle(R.string.text_contract);
                WebView web = new WebView(getContext());

                web.setWebViewClient(new WebViewClient());
                web.getSettings().setJavaScriptEnabled(true);

                // URL_PJ is loaded only when the user type is not INDIVIDUALS and the register
                // type is not BUYER. For example, LEGAL_ENTITY with SELLER gets URL_PJ, while any
                // BUYER or INDIVIDUALS case gets URL_PF.
                if ((mState.getData().getUserType() != UserType.INDIVIDUALS) && (mState.getRegisterConfig().getRegisterType() != RegisterType.BUYER))
                    web.loadUrl(URL_PJ);
                else
                    web.loadUrl(URL_PF);

                builder.setView(web);

                showDialog(builder.create());
            }
        };
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismisses the tooltip if one exists and hides the contract before the superclass
        // detaches.
        if (mPasswordTooltip != null) {
            mPasswordTooltip.dismiss();
            mPasswordTooltip = null;
        }
        setVisibilityContract(false);
        super.onDetachedFromWindow();
    }

    private FancyEditField.OnValidateListener buildEmailValidationListener() {
        return new FancyEditField.OnValidateListener() {
            // Runs when the email loses focus. An empty value gets the not-given error and a
            // pattern mismatch gets the invalid error. A locally valid address goes to the server
            // only if the field still records an error. validateForm runs last in every branch.
            public void validate(FancyEditField caller, String value, String unmaskedValue) {
                if (StringUtils.isEmpty(caller.getValue())) {
                    caller.setError(getString(R.string.error_mail_not_given));
                } else if (!validateMail()) {
                    caller.setError(getString(R.string.error_mail_invalid));
                } else {
                    // When no error is recorded, no server request is made.
                    if (caller.hasErrors()) {
                        validateMailOnServer();
                    }
                }
                validateForm();
            }
        };
    }

    @Override
    public void resume() {
        mEmail.requestFocus();
    }

    private boolean validateMail() {
        // The pattern is compiled on each call and has to match the entire value, not just a part
        // of it.
        if (!Pattern.compile(EMAIL_PATTERN).matcher(mEmail.getValue()).matches()) {
            return false;
        }
        return true;
    }

    private void validateMailOnServer() {
        // The email is marked valid before the request, so validateForm can enable continue while
        // the request is pending. The unmasked value is sent, and each onValidateMail callback
        // closes the progress shown here.
        mEmail.setValid();
        validateForm();
        showProgress();
        presenter.validateMailOnServer(mEmail.getUnmaskedValue());
    }

    private void goToNextStep() {
        // clearData runs before the two setters, so it cannot wipe the email and password written
        // here.
        mState.clearData();
        mState.getData().setEmail(mEmail.getValue());
        mState.getData().setPassword(mPassword.getValue());

        // SELLER and ANY go to the user type choice; BUYER goes straight to user info.
        if (mState.getRegisterConfig().getRegisterType() == RegisterType.SELLER
                || mState.getRegisterConfig().getRegisterType() == RegisterType.ANY)
            changeScreen(new UserTypeScreen(getContext(), mState, false));
        else if (mState.getRegisterConfig().getRegisterType() == RegisterType.BUYER) {
            // BUYER skips the type choice, so INDIVIDUALS is set here for later screens. A
            // register type matching no branch leaves the screen where it is.
            mState.getData().setUserType(UserType.INDIVIDUALS);
            changeScreen(new UserInfoScreen(getContext(), mState, false));
        }
    }

    private boolean validate() {
        // Both empty checks run before the early return, so both errors can show at once. After
        // that the password is checked in order for bad characters, equality with the email and
        // failed criteria, and only the first failure is reported.
        boolean fieldsValid = true;

        if (StringUtils.isEmpty(mEmail.getValue())) {
            mEmail.setError(getString(R.string.error_mail_not_given));
            fieldsValid = false;
        }

        if (StringUtils.isEmpty(mPassword.getValue())) {
            mPassword.setError(getString(R.string.error_password_not_given));
            fieldsValid = false;
        }

        if (!fieldsValid) {
            return false;
        }

        // Negated class: any character that is not a letter, a digit or one of VALID_CHARS is
        // rejected. A space or 'é' fails, for example.
        Pattern invalidPattern = Pattern.compile("[^a-zA-Z0-9" + VALID_CHARS + "]");

        if (invalidPattern.matcher(mPassword.getValue()).find()) {
            mPassword.setError(getString(R.string.error_password_invalid_char));
            fieldsValid = false;
        } else if (mPassword.getValue().equals(mEmail.getValue())) {
            mPassword.setError(getString(R.string.error_password_same_as_mail));
            fieldsValid = false;
        } else {
            List<Criteria<String>> criterias = mCriteriaMeeter.getInvalidCriteria(mPassword.getValue());

            if (!criterias.isEmpty()) {
                mPassword.setError(criterias.get(0).getErrorMessage());
                fieldsValid = false;
            }
        }

        if (!fieldsValid) {
            // On any password failure the rules panel is hidden; the password watcher shows it
            // again on the next keystroke.
            mPasswordRules.setVisibility(GONE);
            return false;
        }
        return true;
    }

    private TextWatcher getOnEmailChangeWatcher() {
        return new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                // Recomputes the form after each email edit, so a cleared email disables continue
                // at once.
                validateForm();
            }
        };
    }

    private TextWatcher getOnPasswordChangeWatcher() {
        return new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke shows the rules panel and re-evaluates, so the criteria
                // indicators follow the typed password.
                mPasswordRules.setVisibility(VISIBLE);
                validateForm();
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        };
    }

    private boolean validateForm() {
        // Enabling needs a non-empty email without errors and a non-empty password, and ignores
        // the criteria. The return value also needs every criterion, so a valid email with the
        // password "abc" enables continue but returns false.
        boolean enabled = !StringUtils.isEmpty(mEmail.getValue())
                && !mEmail.hasErrors()
                && !StringUtils.isEmpty(mPassword.getValue());
        allowProceed(enabled);
        // the criteria meeter is always evaluated so its indicators stay up to date
        return mCriteriaMeeter.evaluate(mPassword.getValue()) && enabled;
    }

    protected void fill() {
        // Restores both fields from the flow data. The email is marked valid unless the state is a
        // complete register, and validateForm then sets the button.
        mEmail.requestFocus();
        mEmail.setValue(mState.getData().getEmail());
        if (!mState.isCompleteRegister()) {
            mEmail.setValid();
        }
        mPassword.setValue(mState.getData().getPassword());
        validateForm();
    }

    @Override
    public void onValidateMailSuccess(BaseResponseVO object) {
        // The server accepted the address: progress closes, the email is marked valid and the form
        // is recomputed.
        closeProgress();
        mEmail.setValid();
        validateForm();
    }

    @Override
    public void onValidateMailError(Exception e) {
        // The email keeps the valid mark set before the request. Focus returns to it and a network
        // message is shown.
        closeProgress();
        mEmail.requestFocus();
        showOnDialog(R.string.error_network);
        validateForm();
    }

    @Override
    public void onValidateMailFailed(Exception e, String statusErrorMessage) {
        // With a status code, the email is saved to the flow data. The two known codes move the
        // flow to their steps, and any other code shows the exception message with the code
        // appended. A null code only closes the progress and recomputes the form.
        closeProgress();
        if (statusErrorMessage != null) {
            mState.getData().setEmail(mEmail.getValue());
            if (statusErrorMessage.equals(EMAIL_REGISTERED_ON_THE_PLATFORM)) {
                mState.setStep(FlowStep.EMAIL_ALREADY_REGISTERED_PLATFORM);
            } else if (statusErrorMessage.equals(EMAIL_REGISTERED)) {
                mState.setStep(FlowStep.EMAIL_ALREADY_REGISTERED);
            } else {
                mEmail.requestFocus();
                showOnDialog(e.getMessage() + "\nCod. Erro: " + statusErrorMessage);
            }
        }
        validateForm();
    }

    @Override
    protected int getProgress() {
        return 1;
    }

    @Override
    protected int getStep() {
        return FlowStep.ACCOUNT_DATA;
    }

    /**
     * Handles the code a host dialog closes with. OK selects the whole email on focus so it can be
     * retyped, and back focuses it without selecting. COMPLETE_REGISTER accepts the email and
     * advances by register type as goToNextStep does, but without clearing or rewriting the flow
     * data. Any other code is ignored.
     */
    DialogHostClosedObserver dialogHostClosedObserver = new DialogHostClosedObserver() {
        @Override
        public void onDialogClose(int code) {
            switch (code) {
                case DialogHostClosedObserver.DIMISS_OK_BUTTON:
                    // Select-all is set before requestFocus so that it already applies to this
                    // focus.
                    mEmail.getEditTextReference().setSelectAllOnFocus(true);
                    mEmail.requestFocus();

                    break;
                case DialogHostClosedObserver.DIMISS_BACK_ANDROID_BUTTON:
                    mEmail.getEditTextReference().setSelectAllOnFocus(false);
                    mEmail.requestFocus();

                    break;
                case DialogHostClosedObserver.COMPLETE_REGISTER:
                    mEmail.setValid();

                    if (mState.getRegisterConfig().getRegisterType() == RegisterType.SELLER
                            || mState.getRegisterConfig().getRegisterType() == RegisterType.ANY) {
                        changeScreen(new UserTypeScreen(getContext(), mState, false));
                    } else if (mState.getRegisterConfig().getRegisterType() == RegisterType.BUYER) {
                        mState.getData().setUserType(UserType.INDIVIDUALS);
                        changeScreen(new UserInfoScreen(getContext(), mState, false));
                    }

                    break;
            }
        }
    };
}
