/*
 * Compound LinearLayout that inflates the login layout and collects an email and a password. It
 * keeps the continue button enabled only while the form is complete, and forwards login,
 * create-account and forgot-password requests to one OnEventListener. Typing re-evaluates the
 * button, and the email is also checked against EMAIL_PATTERN when it loses focus. The
 * forgot-password box is shown and hidden by changing the container's top padding and the header's
 * visibility. addOnEventListener must be called before any button or the keyboard action is used,
 * since the handlers call the listener directly.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.view.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.wallet.util.PagSegUtil;
import br.com.obnelia.pslibs.ui.utils.StringUtils;
import br.com.obnelia.pslibs.ui.FancyEditField;
import br.com.obnelia.pslibs.ui.FancyEditField.OnValidateListener;
import br.com.obnelia.pslibs.ui.FancyPasswordField;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginViewComponent extends LinearLayout {

    private static final String EMAIL_PATTERN =
            "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * Set only by the (Context, boolean) constructor; every other constructor leaves it false.
     */
    private boolean isDialogMode = false;
    private FancyEditField mEmail;
    private FancyPasswordField mPassword;
    private AppCompatButton mContinueButton;
    private OnEventListener mOnEventListener;
    private TextView btnCreateAccount;
    private TextView btnForgotPassword;
    private TextView btnCancelForgotPassword;
    private TextView btnRequestForgotpassword;
    private View mLegalBox;
    private View mContainer;
    private View mHeaderContainer;
    private View mViewForgotPass;
    private TextView tvLoginError;
    private TextView tvSubTitle;
    /**
     * Set by setEnableLoginInRegisterMode; hideForgotPasswordBox reads it so the header stays
     * hidden in that mode.
     */
    private boolean isLoginCompleteRegister = false;

    public LoginViewComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LoginViewComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public LoginViewComponent(Context context, boolean isDialogMode) {
        super(context);
        this.isDialogMode = isDialogMode;
        initialize();
    }

    /**
     * The layout is inflated into this view before initComponents, because every findViewById
     * lookup there needs the inflated children.
     */
    private void initialize() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.login, this, true);
        initComponents();
    }

    private void initComponents() {
        mContinueButton = (AppCompatButton) findViewById(R.id.btn_login_enter);

        btnForgotPassword = (TextView) findViewById(R.id.btn_forgot_password);
        btnForgotPassword.setOnClickListener(onClickForgotPassword);

        btnCancelForgotPassword = (TextView) findViewById(R.id.btn_cancel_forgot_password);
        btnCancelForgotPassword.setOnClickListener(onClickCancelForgotPassword);

        btnRequestForgotpassword = (TextView) findViewById(R.id.btn_request_forgot_password);
        btnRequestForgotpassword.setOnClickListener(onClickRequestForgotPassword);

        btnCreateAccount = (TextView) findViewById(R.id.btn_create_account);
        btnCreateAccount.setOnClickListener(onClickCreateAccount);

        mViewForgotPass = findViewById(R.id.painel_forgot_password);
        mContainer = findViewById(R.id.container);
        mHeaderContainer = findViewById(R.id.header_container);

        tvLoginError = (TextView) findViewById(R.id.tv_login_fail);
        tvSubTitle = (TextView) findViewById(R.id.tv_subtitle);

        mLegalBox = findViewById(R.id.login_legal_box);

        mEmail = (FancyEditField) findViewById(R.id.mail_field);
        // Focus is requested 100 ms later through the constructing thread's Handler instead of
        // during construction.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mEmail.requestFocus();
            }
        }, 100);
        // The watcher re-evaluates the continue button after every edit, and the format check runs
        // only when the field loses focus.
        mEmail.addTextChangedListener(getOnEmailChangeWatcher());
        mEmail.setOnValidateListener(buildEmailValidationListener());
        mEmail.setValidationControl(true);
        mEmail.setValidationType(FancyEditField.ValidationType.ON_LOST_FOCUS);

        mPassword = (FancyPasswordField) findViewById(R.id.password_field);
        mPassword.addTextChangedListener(getOnPasswordChangeWatcher());
        mPassword.setAsPassword(true);
        mPassword.getEditTextReference().setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Done or Next runs the same validate-then-login path as the continue button. Returning
        // false leaves the action unconsumed, so the platform's default handling still runs.
        mPassword.getEditTextReference().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (validate()) {
                        validateLogin();
                    }
                    return false;
                }
                return false;
            }
        });

        mContinueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (validate()) {
                    validateLogin();
                }
            }
        });
    }

    /** @Description: Desabilita features para visualizar o componente durante o registro do usuário */
    public void setEnableLoginInRegisterMode() {
        // The flag also keeps the header hidden later, when the forgot-password box is closed.
        isLoginCompleteRegister = true;
        btnCreateAccount.setVisibility(GONE);
        mLegalBox.setVisibility(GONE);
        mHeaderContainer.setVisibility(GONE);
    }

    public void addOnEventListener(final OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    public String getEmail() {
        return mEmail.getValue();
    }

    public void setEmail(String email) {
        mEmail.setValue(email);
    }

    public String getPassword() {
        return mPassword.getValue();
    }

    public void setPassword(String password) {
        mPassword.setValue(password);
    }

    /**
     * Sends the raw field values without trimming or a format check; the listener must already be
     * set.
     */
    private void validateLogin() {
        mOnEventListener.onLogin(mEmail.getValue(), mPassword.getValue());
    }

    /**
     * Clicking OK puts the invalid-mail error on the email field and closes the dialog.
     */
    private void showErrorDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.login_mail_error_dialog_message));

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                mEmail.setError(getString(R.string.login_mail_error_message));
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Shows the confirmation snackbar and then closes the forgot-password box.
     */
    public void showForgotPasswordConfirmation() {
        Snackbar.make(mContainer, R.string.login_forgot_password_message, Snackbar.LENGTH_SHORT).show();
        hideForgotPasswordBox();
    }

    /**
     * Restores the top padding to dialog_margin and keeps the other three sides, reversing
     * showForgotPasswordBox. The header returns only outside register mode.
     */
    private void hideForgotPasswordBox() {
        mViewForgotPass.setVisibility(View.GONE);
        int newPaddingTop = getContext().getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
        int newPaddingLeft = mContainer.getPaddingLeft();
        int newPaddingRight = mContainer.getPaddingRight();
        int newPaddingBottom = mContainer.getPaddingBottom();
        mContainer.setPadding(newPaddingLeft, newPaddingTop, newPaddingRight, newPaddingBottom);

        if (!isLoginCompleteRegister) {
            mHeaderContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enlarges the top padding for the box while keeping the other sides, then shows the box and
     * hides the header.
     */
    private void showForgotPasswordBox() {
        int newPaddingTop = getContext().getResources().getDimensionPixelOffset(R.dimen.padding_top_show_forgot_box);
        int newPaddingLeft = mContainer.getPaddingLeft();
        int newPaddingRight = mContainer.getPaddingRight();
        int newPaddingBottom = mContainer.getPaddingBottom();
        mContainer.setPadding(newPaddingLeft, newPaddingTop, newPaddingRight, newPaddingBottom);

        mViewForgotPass.setVisibility(VISIBLE);
        mHeaderContainer.setVisibility(GONE);
    }

    View.OnClickListener onClickCreateAccount = new View.OnClickListener() {
        public void onClick(View view) {
            mOnEventListener.onCreateAccoount();
        }
    };

    /**
     * Hides the keyboard first. An empty email gets a snackbar prompt; any other value is
     * forwarded as typed, even one that EMAIL_PATTERN would reject.
     */
    View.OnClickListener onClickRequestForgotPassword = new View.OnClickListener() {
        public void onClick(View view) {
            PagSegUtil.hideKeyboard(getContext(), getRootView());
            if (mEmail.getValue().equals("")) {
                Snackbar.make(mContainer, "Informar e-mail para envio", Snackbar.LENGTH_SHORT).show();
            } else {
                mOnEventListener.onForgotPassword(mEmail.getValue());
            }
        }
    };

    View.OnClickListener onClickForgotPassword = new View.OnClickListener() {
        public void onClick(View view) {
            showForgotPasswordBox();
        }
    };

    View.OnClickListener onClickCancelForgotPassword = new View.OnClickListener() {
        public void onClick(View view) {
            hideForgotPasswordBox();
        }
    };

    /**
     * Checks only for emptiness and marks every empty field, so both errors can show at once.
     * Example: email filled and password empty returns false with an error only on the password.
     */
    private boolean validate() {
        boolean isValid = true;
        if (StringUtils.isEmpty(mEmail.getValue())) {
            mEmail.setError(getString(R.string.error_mail_not_given));
            isValid = false;
        }
        if (StringUtils.isEmpty(mPassword.getValue())) {
            mPassword.setError(getString(R.string.error_password_not_given));
            isValid = false;
        }
        return isValid;
    }

    /**
     * Rules run in order: empty, then pattern, then clearing a leftover error with setValid. Each
     * path ends in validateForm, so the button follows the field's new error state.
     */
    private OnValidateListener buildEmailValidationListener() {
        return new OnValidateListener() {
            @Override
            public void validate(final FancyEditField component, final String value, final String unmaskedValue) {
                if (StringUtils.isEmpty(component.getValue())) {
                    component.setError(getString(R.string.error_mail_not_given));
                    validateForm();
                    return;
                }
                if (!validateMail()) {
                    component.setError(getString(R.string.error_mail_invalid));
                    validateForm();
                    return;
                }
                if (component.hasErrors()) {
                    mEmail.setValid();
                }
                validateForm();
            }
        };
    }

    /**
     * Compiles the pattern on each call and matches it against the whole email value.
     */
    private boolean validateMail() {
        final Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        final Matcher matcher = pattern.matcher(mEmail.getValue());
        return matcher.matches();
    }

    private String getString(int idString) {
        final Resources resources = getContext().getResources();
        return resources.getString(idString);
    }

    /**
     * Password edits re-evaluate the form in onTextChanged, while email edits do so in
     * afterTextChanged.
     */
    private TextWatcher getOnPasswordChangeWatcher() {
        return new TextWatcher() {
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) { validateForm(); }
            public void afterTextChanged(final Editable s) { }
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }
        };
    }

    private TextWatcher getOnEmailChangeWatcher() {
        return new TextWatcher() {
            public void afterTextChanged(final Editable s) { validateForm(); }
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) { }
        };
    }

    /**
     * Enabled only when the email is non-empty with no error flag and the password is non-empty.
     * Example: an email that fails the pattern on lost focus keeps the button disabled until the
     * error is cleared.
     */
    private void validateForm() {
        allowProceed((!StringUtils.isEmpty(mEmail.getValue()) && !mEmail.hasErrors()
                && !StringUtils.isEmpty(mPassword.getValue())));
    }

    /**
     * When the root view is disabled the button keeps its current state; protected, so subclasses
     * may override it.
     */
    protected void allowProceed(final boolean allow) {
        if (getRootView().isEnabled()) {
            mContinueButton.setEnabled(allow);
        }
    }

    /**
     * Gives both fields their request-error look and swaps the subtitle for the login failure
     * text.
     */
    public void setErrorStatus() {
        mEmail.errorRequestApparence();
        mPassword.errorRequestApparence();

        tvSubTitle.setVisibility(GONE);
        tvLoginError.setVisibility(VISIBLE);
    }

    /**
     * true restores the default ON_LOST_FOCUS email validation; false switches it to ON_FILL.
     */
    public void enableValidate(boolean isEnable) {
        if (isEnable) {
            mEmail.setValidationType(FancyEditField.ValidationType.ON_LOST_FOCUS);
        } else {
            mEmail.setValidationType(FancyEditField.ValidationType.ON_FILL);
        }
    }

    /**
     * Receives the component's events: login with both values, create-account, and forgot-password
     * with the non-empty email.
     */
    public interface OnEventListener {

        void onLogin(String email, String password);
        void onCreateAccoount();
        void onForgotPassword(String email);

    }
}
