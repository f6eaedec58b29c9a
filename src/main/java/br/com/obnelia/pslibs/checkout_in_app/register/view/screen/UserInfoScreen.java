/*
 * Collects name, CPF, birthday and cellphone, plus company name and CNPJ for legal entities, using
 * a layout chosen by the user type stored on the shared RegisterData. Two validation levels
 * cooperate. validateForm runs on every keystroke and only checks for empty fields and CPF/CNPJ
 * errors to toggle proceeding. validate() forces the field listeners to run and show errors before
 * moving on. The CPF and CNPJ listeners can start a server check through the presenter, whose
 * callbacks close the progress, store linked emails, set the flow step and rerun validateForm.
 * goToNextStep copies the values into RegisterData and routes to the card or address screen.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.view.screen;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.register.SafePayRegister;
import br.com.obnelia.pslibs.checkout_in_app.register.presenter.UserInfoPresenter;
import br.com.obnelia.pslibs.checkout_in_app.register.presenter.impl.FlowStatePresenter;
import br.com.obnelia.pslibs.checkout_in_app.register.presenter.impl.UserInfoPresenterImpl;
import br.com.obnelia.pslibs.checkout_in_app.register.util.FlowStep;
import br.com.obnelia.pslibs.checkout_in_app.register.util.ManagerFieldsUtil;
import br.com.obnelia.pslibs.ui.utils.StringUtils;
import br.com.obnelia.pslibs.checkout_in_app.register.util.Validation;
import br.com.obnelia.pslibs.checkout_in_app.register.view.DialogHostClosedObserver;
import br.com.obnelia.pslibs.checkout_in_app.register.view.UserInfoView;
import br.com.obnelia.pslibs.checkout_in_app.register.view.helper.RegisterType;
import br.com.obnelia.pslibs.checkout_in_app.register.view.helper.UserType;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.DocumentValidationResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterData;
import br.com.obnelia.pslibs.ui.FancyEditField;
import br.com.obnelia.pslibs.ui.utils.InputMask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.Years;

/**
 * Implements UserInfoView so that UserInfoPresenterImpl can report CPF and CNPJ server results
 * back through the on*Success, on*Error and on*Failed callbacks below.
 */
public class UserInfoScreen extends RegisterScreen implements UserInfoView {

    // Formato de data utilizado no app.
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");

    // Username
    private FancyEditField mUserName;

    // Celular
    private FancyEditField mCellphone;

    // Nome da EMPRESA
    private FancyEditField mCompanyName;

    // CNPJ
    private FancyEditField mCnpj;

    // Data de nascimento
    private FancyEditField mBirthday;

    // CPF
    private FancyEditField mCpf;

    /**
     * Built in the constructor with this screen as its view. It is used only for the two server
     * document checks.
     */
    private UserInfoPresenter presenter;


    public UserInfoScreen(Context context, FlowStatePresenter presenter, boolean animate) {
        super(context, presenter, animate);
        // Assigned only after super returns, so nothing the superclass constructor triggers can
        // reach the presenter yet.
        this.presenter = new UserInfoPresenterImpl(this);
    }

    @Override
    protected int getLayout() {
        // The user type must already be set on the data, as UserTypeScreen does before building
        // this screen. Any value other than INDIVIDUALS, null included, gives the legal-entity
        // layout.
        if (mState.getData().getUserType() == UserType.INDIVIDUALS)
            return R.layout.user_info_individuals_step_screen;
        else
            return R.layout.user_info_legal_entity_step_screen;
    }

    /**
     * Observa quando uma dialog fecha.
     */
    DialogHostClosedObserver dialogHostClosedObserver = new DialogHostClosedObserver() {
        @Override
        public void onDialogClose(int id) {
            // A back-button dismissal sends focus back to CPF for correction, an OK dismissal
            // accepts the CPF as valid, and any other id is ignored.
            switch (id) {
                case DialogHostClosedObserver.DIMISS_BACK_ANDROID_BUTTON:
                    mCpf.requestFocus();
                    break;
                case DialogHostClosedObserver.DIMISS_OK_BUTTON:
                    mCpf.setValid();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void fill() {
        final RegisterData data = mState.getData();

        // Restores the values that goToNextStep saved earlier, so returning to this step shows
        // them again.
        mUserName.setValue(data.getUserName());
        mCpf.setValue(data.getCPF());
        mBirthday.setValue(data.getBirthDay());
        mCellphone.setValue(data.getCellphone());

        addFancyInspectionFocus(mCpf);
        addFancyInspectionFocus(mUserName);
        addFancyInspectionFocus(mCellphone);
        addFancyInspectionFocus(mBirthday);

        if (data.getUserType() == UserType.LEGAL_ENTITY) {
            mCompanyName.setValue(data.getCompanyName());
            mCnpj.setValue(data.getCNPJ());
            // The restored CNPJ is marked valid directly, without running its listener or any
            // server check.
            mCnpj.setValid();

            addFancyInspectionFocus(mCompanyName);
            addFancyInspectionFocus(mCnpj);

        } else {
            // Marca o CPF como válido quando for pessoa física
            mCpf.setValid();
        }

        // A full validation pass, so error marks and the proceed state reflect the restored
        // values.
        validate();
    }

    @Override
    protected void setup() {
        // Seta um observer para ouvir a notificação do Dialog
        SafePayRegister.attachDialogHostObserver(dialogHostClosedObserver);

        // A single watcher shared by every field, rerunning validateForm on each text change.
        TextWatcher textWatcher = getButtonEnableWatcher();

        mCpf = (FancyEditField) findViewById(R.id.cpf_field);
        mCpf.addMask(new InputMask("###.###.###-##")); // Mascara CPF
        mCpf.addTextChangedListener(textWatcher);
        // For individuals this listener does not mark a locally valid CPF as OK; see
        // buildCpfValidationListener.
        mCpf.setOnValidateListener(buildCpfValidationListener());
        mCpf.setValidationControl(true);
        // CPF gets the first focus. For legal entities, the CNPJ request further down replaces it.
        mCpf.requestFocus();

        mUserName = (FancyEditField) findViewById(R.id.name_field);
        mUserName.addTextChangedListener(textWatcher);
        mUserName.setOnValidateListener(validateNameListener());
        mUserName.setValidationControl(true);
        mUserName.setValidationType(FancyEditField.ValidationType.ON_LOST_FOCUS);

        mBirthday = (FancyEditField) findViewById(R.id.birthday_field);
        mBirthday.addMask(new InputMask("##/##/####")); // Mascara data
        mBirthday.addTextChangedListener(textWatcher);
        mBirthday.setOnValidateListener(buildDateValidationListener());
        mBirthday.setValidationControl(true);
        // The birthday is ON_DEMAND, unlike name and cellphone, which validate on focus loss.
        // validate() in this class calls mBirthday.validate() directly.
        mBirthday.setValidationType(FancyEditField.ValidationType.ON_DEMAND);
        // DONE as the IME action makes the keyboard's action key on the birthday field submit the
        // form through the listener below.
        mBirthday.getEditTextReference().setImeOptions(EditorInfo.IME_ACTION_DONE);
        mBirthday.getEditTextReference().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // NEXT and DONE both try to submit. Returning false in every branch leaves the
                // action unconsumed, so the framework still applies its default handling.
                if ((actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    // Valida campos e inicia continuar para proximo passo do cadastro caso formulario for valido
                    if (validate())
                        goToNextStep();

                    return false;
                } else {
                    return false;
                }
            }
        });

        mCellphone = (FancyEditField) findViewById(R.id.cellphone_field);
        mCellphone.addMask(new InputMask("(##) #####-####")); // Mascara celular
        mCellphone.addTextChangedListener(textWatcher);
        mCellphone.setOnValidateListener(buildCellphoneValidationListener());
        mCellphone.setValidationControl(true);
        mCellphone.setValidationType(FancyEditField.ValidationType.ON_LOST_FOCUS);

        // Company name and CNPJ are looked up only in the legal-entity layout, so they stay null
        // for individuals. Their uses in fill, goToNextStep and validateForm sit behind the same
        // user-type check.
        if (mState.getData().getUserType() == UserType.LEGAL_ENTITY) {
            mCpf.addTextChangedListener(textWatcher);
            mCpf.setValidationType(FancyEditField.ValidationType.ON_LOST_FOCUS);

            mCompanyName = (FancyEditField) findViewById(R.id.company_name_field);
            mCompanyName.addTextChangedListener(textWatcher);

            mCnpj = (FancyEditField) findViewById(R.id.cnpj_field);
            mCnpj.addTextChangedListener(textWatcher);
            mCnpj.addMask(new InputMask("##.###.###/####-##")); // Mascara CNPJ
            mCnpj.setValidationControl(true);
            mCnpj.setOnValidateListener(buildCnpjValidationListener());
            // Replaces the earlier CPF focus request, so legal entities start at CNPJ.
            mCnpj.requestFocus();
        }

        mContinueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToNextStep();
            }
        });
    }

    private void goToNextStep() {
        // Proceeds only when validate() passes, which also shows each field's error first.
        if (validate()) {
            // Armazena o que foi injetado
            final RegisterData data = mState.getData();

            // CPF, cellphone, company name and CNPJ are stored without mask characters. Name and
            // birthday keep the displayed text, so the birthday is stored as dd/MM/yyyy.
            data.setCPF(mCpf.getUnmaskedValue());
            data.setBirthDay(mBirthday.getValue());
            data.setUserName(mUserName.getValue());
            data.setCellphone(mCellphone.getUnmaskedValue());

            if (mState.getData().getUserType() == UserType.LEGAL_ENTITY) {
                data.setCompanyName(mCompanyName.getUnmaskedValue());
                data.setCNPJ(mCnpj.getUnmaskedValue());
            }

            // Se for um BUYER e CardRegister on, então abre tela de cartão de crédito
            if(mState.getRegisterConfig().getRegisterType() == RegisterType.BUYER &&
                    mState.getRegisterConfig().isCardRegisterOn())
                changeScreen(new CardRegisterScreen(getContext(), mState, false));
            else
                changeScreen(new AddressScreen(getContext(), mState, false));
        }
    }

    /**
     * Valida todo o formulário.
     *
     * @return Verdadeiro se formulário válido.
     */
    private boolean validate() {
        // Forcing each listener to run shows errors now instead of waiting for focus loss, and
        // each listener ends in validateForm.
        mCellphone.validate();
        mBirthday.validate();
        mUserName.validate();

        // CPF is re-validated here only for legal entities. For individuals, its state comes from
        // the last listener run or server callback.
        boolean isValid = mContinueButton.isEnabled()
                && !mCellphone.hasErrors()
                && !mBirthday.hasErrors()
                && !mUserName.hasErrors();

        if (mState.getData().getUserType() == UserType.LEGAL_ENTITY) {
            mCpf.validate();
            isValid &= !mCpf.hasErrors();
        }

        return isValid;
    }

    /**
     * Valida campo de celular.
     */
    private FancyEditField.OnValidateListener buildCellphoneValidationListener() {
        return new FancyEditField.OnValidateListener() {
            @Override
            public void validate(FancyEditField fancyEditField, String value, String unmaskedValue) {
                // Empty input leaves the field's state alone, and validateForm still blocks
                // proceeding on it. Example: 11 digits with a 9 at index 2 pass to the DDD and
                // number checks, while 10 digits skip the ninth-digit rule entirely.
                if (!StringUtils.isEmpty(unmaskedValue)) {
                    if (unmaskedValue.length() < 10) {
                        fancyEditField.setError(getString(R.string.error_cellphone_invalid));
                    } else if (unmaskedValue.length() == 11 && unmaskedValue.charAt(2) != '9') {
                        fancyEditField.setError(getString(R.string.error_cellphone_invalid));
                    } else if (!Validation.isAreaCode(ManagerFieldsUtil.extractDDD(unmaskedValue))) {
                        fancyEditField.setError(getString(R.string.error_invalid_ddd));
                    } else if (!Validation.isMobilePhoneNumber(ManagerFieldsUtil.extractPhoneNumber(unmaskedValue))) {
                        fancyEditField.setError(getString(R.string.error_cellphone_invalid));
                    } else {
                        fancyEditField.setValid();
                    }
                }

                // Runs whatever the outcome, so proceeding tracks the new error state.
                validateForm();
            }
        };
    }

    /**
     * Valida campo de data.
     */
    private FancyEditField.OnValidateListener buildDateValidationListener() {
        return new FancyEditField.OnValidateListener() {
            @Override
            public void validate(FancyEditField fancyEditField, String value, String unmaskedValue) {
                // A short unmasked length means an incomplete date, for example 6 digits when only
                // two year digits were typed. It is sent to the same invalid-date error as a parse
                // failure.
                if (!StringUtils.isEmpty(unmaskedValue)) {
                    try {
                        if (unmaskedValue.length() < 8) {
                            throw new ParseException("Formato de data inválido", 0);
                        }

                        // Parses the masked value, not the unmasked one. Non-lenient parsing
                        // rejects impossible days, such as day 31 in February, instead of rolling
                        // them into the next month.
                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        format.setLenient(false);
                        Date date = format.parse(value);

                        LocalDate now = new LocalDate();
                        // yearsBetween counts only whole years, so a user one day short of the
                        // 18th birthday counts as 17 and gets the too-young error.
                        Years age = Years.yearsBetween(new LocalDate(date), now);

                        if (age.isLessThan(Years.years(18))) {
                            fancyEditField.setError(getString(R.string.error_birthday_too_young));
                        } else {
                            fancyEditField.setValid();
                        }
                    } catch (ParseException e) {
                        fancyEditField.setError(getString(R.string.error_birthday_invalid));
                    }
                }

                validateForm();
            }
        };
    }

    /**
     * Valida campo de cnpj.
     */
    private FancyEditField.OnValidateListener buildCnpjValidationListener() {
        return new FancyEditField.OnValidateListener() {
            @Override
            public void validate(FancyEditField fancyEditField, String value, String unmaskedValue) {
                if (!StringUtils.isEmpty(unmaskedValue)) {
                    // A CNPJ that passes the local check goes to the server only when the field
                    // currently has errors; otherwise its state is left as is. Server results
                    // arrive through onCnpjSuccess, onCnpjError or onCnpjFailed.
                    final boolean isValidCNPJ = Validation.validateCNPJ(unmaskedValue);

                    if (!isValidCNPJ) {
                        fancyEditField.setError(getString(R.string.error_cnpj_invalid));
                    } else if (fancyEditField.hasErrors()) {
                        validateCnpjOnServer();
                    }
                }

                validateForm();
            }
        };
    }

    /**
     * Valida cnpj no servidor.
     */
    private void validateCnpjOnServer() {
        // Progress is shown before the request, and each CNPJ callback closes it first.
        showProgress();
        presenter.validateCnpjOnServer(mCnpj.getUnmaskedValue());
    }

    /**
     * Monta listener para validar field de Nome.
     *
     * @return Listener.
     */
    private FancyEditField.OnValidateListener validateNameListener() {
        return new FancyEditField.OnValidateListener() {
            @Override
            public void validate(FancyEditField fancyEditField, String value, String unmaskedValue) {
                if (!StringUtils.isEmpty(unmaskedValue)) {
                    // The full-name rule lives in Validation.isFullName. This listener only maps
                    // the result to an error or an OK mark.
                    final boolean isValidName = Validation.isFullName(unmaskedValue);

                    if (!isValidName) {
                        fancyEditField.setError(getString(R.string.error_invalid_name));
                    } else {
                        // Mostra OK
                        fancyEditField.setValid();
                    }
                }

                validateForm();
            }
        };
    }

    /**
     * Monta listener para validar CPF.
     */
    private FancyEditField.OnValidateListener buildCpfValidationListener() {
        return new FancyEditField.OnValidateListener() {
            @Override
            public void validate(FancyEditField fancyEditField, String value, String unmaskedValue) {
                if (!StringUtils.isEmpty(unmaskedValue)) {
                    final boolean isValidCPF = Validation.validateCPF(unmaskedValue);

                    if (!isValidCPF) {
                        fancyEditField.setError(getString(R.string.error_cpf_invalid));
                    } else {
                        // For individuals, a locally valid CPF calls the server only when the
                        // field has errors and is not marked OK here. OK comes from fill, the
                        // dialog's OK button, or onCpfSuccess with no linked emails. Legal
                        // entities accept a locally valid CPF directly.
                        if (mState.getData().getUserType() == UserType.INDIVIDUALS) {
                            // Verifica se já houve erro
                            if (mCpf.hasErrors()) {
                                // Valida no servidor
                                validateCpfOnServer();
                            }
                        } else {
                            fancyEditField.setValid();
                        }
                    }
                }

                validateForm();
            }
        };
    }

    /**
     * Inicia validacao de cpf no servidor.
     */
    private void validateCpfOnServer() {
        showProgress();
        // The result returns through onCpfSuccess, onCpfError or onCpfFailed, and each of them
        // closes this progress.
        presenter.validateCpfOnServer(mCpf.getUnmaskedValue());
    }

    /**
     * Cria um TextWatcher para observar alteração de texto de qualquer campo
     * para ativar/desativar botão de continuar.
     *
     * @return TextWatcher.
     */
    private TextWatcher getButtonEnableWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Valida formulário sempre que haja a alteração de algum texto para ativar/desativar o Botão
                validateForm();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * Valida formulário sem mostrar os erros.
     * Usado para ativar/desativar botão de continuar.
     */
    private void validateForm() {
        // Shows no errors; it checks emptiness, CPF errors for individuals only, and CNPJ errors,
        // then passes the result to allowProceed. Errors on name, birthday and cellphone do not
        // block here; validate() catches them on submit.
        boolean isValid = !mUserName.isEmpty();

        if (mCpf.isEmpty() || (mCpf.hasErrors() && (mState.getData().getUserType() == UserType.INDIVIDUALS)))
            isValid = false;

        if (mCellphone.isEmpty())
            isValid = false;

        if (mBirthday.isEmpty())
            isValid = false;

        if (mState.getData().getUserType() == UserType.LEGAL_ENTITY) {
            if (mCompanyName.isEmpty())
                isValid = false;

            if (mCnpj.isEmpty() || mCnpj.hasErrors())
                isValid = false;
        }

        allowProceed(isValid);
    }

    @Override
    public void onCnpjSuccess(DocumentValidationResponseVO response) {
        closeProgress();

        // The linked-email array is dereferenced directly, so the response must carry an array
        // even when it is empty.
        final int emailsCount = response.getLinkedEmails().length;

        // With linked emails, the CNPJ, emails and registration flag are saved and the flow step
        // is set. For example, 3 emails accepts the CNPJ with CNPJ_WITH_AT_LEAST_ONE_ACCOUNT,
        // while 5 or more refocuses it with CNPJ_WITH_FIVE_ACCOUNTS.
        if (emailsCount > 0) {
            mState.getData().setCNPJ(mCnpj.getUnmaskedValue());
            mState.getData().setLinkedEmails(response.getLinkedEmails());
            mState.getData().setRegistrationEnabled(response.isRegistrationEnabled());

            if (emailsCount < 5) {
                mCnpj.setValid();
                mState.setStep(FlowStep.CNPJ_WITH_AT_LEAST_ONE_ACCOUNT);
            } else {
                mCnpj.requestFocus();
                mState.setStep(FlowStep.CNPJ_WITH_FIVE_ACCOUNTS);
            }
        } else {
            mCnpj.setValid();
        }

        validateForm();
    }

    @Override
    public void onCnpjError(Exception e) {
        closeProgress();
        // A network-level error keeps the field's state and shows a dialog instead. A failure,
        // below, puts the exception message on the field, and that CNPJ error then blocks
        // proceeding in validateForm.
        showOnDialog(R.string.error_network);
        validateForm();
    }

    @Override
    public void onCnpjFailed(Exception e) {
        closeProgress();
        mCnpj.setError(e.getMessage());
        validateForm();
    }

    @Override
    public void onCpfSuccess(DocumentValidationResponseVO response) {
        closeProgress();

        final int emailsCount = response.getLinkedEmails().length;
        // Unlike the CNPJ path, the registration-enabled flag is stored even when no emails are
        // linked.
        mState.getData().setRegistrationEnabled(response.isRegistrationEnabled());

        if (emailsCount > 0) {
            mState.getData().setCPF(mCpf.getUnmaskedValue());
            mState.getData().setLinkedEmails(response.getLinkedEmails());

            // Define o próximo passo conforme a quantidade de e-mails vinculados ao CPF
            if (emailsCount >= 1 && emailsCount < 5) {
                mState.setStep(FlowStep.CPF_WITH_ONE_ACCOUNT);

            } else {
                mCpf.requestFocus();
                mState.setStep(FlowStep.CPF_WITH_FIVE_ACCOUNTS);
            }
        } else {
            mCpf.setValid();
        }

        validateForm();
    }

    @Override
    public void onCpfError(Exception ex) {
        closeProgress();
        showOnDialog(R.string.error_network);
        mCpf.requestFocus();
        validateForm();
    }

    @Override
    public void onCpfFailed(Exception e) {
        closeProgress();
        // The server message becomes the CPF error. Since this check only runs for individuals,
        // validateForm then blocks proceeding.
        mCpf.setError(e.getMessage());
        validateForm();
    }

    @Override
    protected int getProgress() {
        // Reports the same progress value, 2, as UserTypeScreen.
        return 2;
    }

    @Override
    protected int getStep() {
        return FlowStep.USER_INFO_DATA;
    }
}
