/*
 * Runs a manual card-entry form with four FancyEditFields: card number, holder name, expiry and
 * CVV. The number, expiry and CVV fields each have a validator that acts as both an input filter
 * and a TextWatcher. Every text change, and each validation when a field loses focus, ends in
 * validateForm, which enables Continue only when validate() passes. Once a number has at least
 * seven characters, the presenter is asked for the card brand and calls back setVisibleImageCard,
 * setGoneImageCard or setValidatorFixedLenght. Continue shows a loading dialog, copies the
 * validator values into a CardValue and passes it to FlowPresenter.durableToken. onViewCreated
 * must wire the views, then create the presenter, then load the arguments.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.view.fragment.impl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DateKeyListener;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.pscard.presenter.EntryManualPresenter;
import br.com.obnelia.pslibs.checkout_in_app.pscard.presenter.impl.EntryManualPresenterImpl;
import br.com.obnelia.pslibs.checkout_in_app.pscard.presenter.impl.FlowPresenter;
import br.com.obnelia.pslibs.checkout_in_app.pscard.util.CardNumberValidator;
import br.com.obnelia.pslibs.checkout_in_app.pscard.util.ExpiryValidator;
import br.com.obnelia.pslibs.checkout_in_app.pscard.util.FixedLengthValidator;
import br.com.obnelia.pslibs.checkout_in_app.pscard.util.PSCardUtil;
import br.com.obnelia.pslibs.checkout_in_app.pscard.util.Validator;
import br.com.obnelia.pslibs.checkout_in_app.pscard.view.activity.PSCardScanActivity;
import br.com.obnelia.pslibs.checkout_in_app.pscard.view.fragment.EntryManualView;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.CardValue;
import br.com.obnelia.pslibs.ui.FancyEditField;
import br.com.obnelia.pslibs.ui.PSLoadingUI;
import br.com.obnelia.pslibs.ui.PageIndicator;
import br.com.obnelia.pslibs.ui.utils.StringUtils;

import butterknife.ButterKnife;

/**
 * Implements TextWatcher itself so that one afterTextChanged handler serves all four fields and
 * keeps the camera icon and the Continue button in step with their contents.
 */
public class EntryManualFragment extends BaseFragment implements TextWatcher, EntryManualView {

    /**
     * Expected CVV length: it starts at 3, the presenter can change it through
     * setValidatorFixedLenght, and it goes back to 3 whenever the number has fewer than seven
     * characters.
     */
    private FixedLengthValidator cvvValidator;
    private View rootView;
    private Button btnContinue;
    private FancyEditField mCardNumberField;
    private FancyEditField mCardHolderNameField;
    private FancyEditField mCardValidityField;
    private FancyEditField mCardCVVField;
    /**
     * Comes from the fragment arguments, or is new when none was passed; it is only filled in when
     * Continue runs.
     */
    private CardValue cardValue;
    private ImageView imgCamera;
    /**
     * Attached as both an input filter and a watcher on the number field; its isValid and getValue
     * are what validate() and Continue read.
     */
    private Validator numberValidator;
    private ExpiryValidator expiryValidator;
    private PageIndicator pageIndicator;
    private FlowPresenter flowPresenter;
    private EntryManualPresenter presenter;
    private ImageView mCardbrandImage;
    private View containerImageCard;
    /**
     * Non-null only from a Continue click until stopLoading dismisses it.
     */
    private PSLoadingUI mLoading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the current action bar title so onDestroy can put it back. The host must be a
        // PSCardScanActivity whose action bar has a non-null title. A restored fragment is created
        // before the activity has set its action bar, and onViewStateRestored brings back both
        // titles instead.
        if (savedInstanceState == null) {
            oldTitle = ((PSCardScanActivity) getActivity()).getSupportActionBar().getTitle().toString();
            ((PSCardScanActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_fragment_entry_manual);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false; the reference is kept because getView is overridden to
        // return it.
        rootView = inflater.inflate(R.layout.entry_manual_screen, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        this.initComponents(rootView);

        flowPresenter = ((PSCardScanActivity) getActivity()).getFlowPresenter();

        // Created after initComponents and before loadParams: the watchers registered in
        // initComponents use presenter only once text changes, and loadParams is the first step
        // that can put text in a field.
        presenter = new EntryManualPresenterImpl(this);

        this.loadParams();
    }

    /**
     * Returns the view kept from onCreateView instead of the framework's reference.
     */
    @Override
    public View getView() {

        return rootView;
    }

    private void initComponents(final View view) {

        ButterKnife.bind(this, view);

        this.mCardNumberField = (FancyEditField) view.findViewById(R.id.card_number_field);
        this.mCardHolderNameField = (FancyEditField) view.findViewById(R.id.card_name_field);
        this.mCardValidityField = (FancyEditField) view.findViewById(R.id.card_validity_field);
        this.mCardCVVField = (FancyEditField) view.findViewById(R.id.card_cvv_field);
        this.btnContinue = (Button) view.findViewById(R.id.btn_continue);
        this.imgCamera = (ImageView) view.findViewById(R.id.img_camera);
        this.mCardbrandImage = (ImageView) view.findViewById(R.id.img_flag);
        this.containerImageCard = view.findViewById(R.id.container_flag);
        pageIndicator = (PageIndicator) view.findViewById(R.id.page_indicator);

        imgCamera.setOnClickListener(callScanListener());

        btnContinue.setOnClickListener(onClickContinue);

        initCardNumber();

        initCardName();

        initValidityDate();

        initCardCVV();

        // getArguments() must be non-null here. Any non-zero PAGE_INDICATOR shows the indicator,
        // and a missing key reads as 0, which leaves the indicator as laid out.
        if (getArguments().getInt("PAGE_INDICATOR") != 0) {
            this.pageIndicator.setVisibility(View.VISIBLE);
            this.pageIndicator.setIndicator(3);
        }
    }

    private void initCardNumber() {

        this.numberValidator = new CardNumberValidator();

        this.mCardNumberField.setInputType(InputType.TYPE_CLASS_PHONE);
        // Watchers run in the order added, so the validator sees each change before the brand
        // watcher and before this fragment's afterTextChanged calls validateForm.
        this.mCardNumberField.addTextChangedListener(numberValidator);
        this.mCardNumberField.addTextChangedListener(createTextWatcher());
        this.mCardNumberField.addTextChangedListener(this);
        this.mCardNumberField.setOnValidateListener(buildCardNumberValidatorListener());

        // Filters run in array order, so the validator filter only receives what DigitsKeyListener
        // has already reduced to digits.
        this.mCardNumberField.getEditTextReference().setFilters(
                new InputFilter[]{new DigitsKeyListener(), this.numberValidator});

        // With ON_LOST_FOCUS, the OnValidateListener below runs when the user leaves the field,
        // not on every keystroke.
        this.mCardNumberField.setValidationControl(true);
        this.mCardNumberField.setValidationType(FancyEditField.ValidationType.ON_LOST_FOCUS);
    }

    private void initCardName() {

        this.mCardHolderNameField.getEditTextReference().setMaxLines(1);
        // AllCaps turns typed letters into capitals as they are entered.
        this.mCardHolderNameField.getEditTextReference()
                .setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        this.mCardHolderNameField.addTextChangedListener(this);
        this.mCardHolderNameField.setOnValidateListener(buildHolderNameValidatorListener());
        this.mCardHolderNameField.setValidationControl(true);
        this.mCardHolderNameField.setValidationType(FancyEditField.ValidationType.ON_LOST_FOCUS);
    }

    private void initValidityDate() {

        this.expiryValidator = new ExpiryValidator();

        this.mCardValidityField.addTextChangedListener(this.expiryValidator);
        this.mCardValidityField.addTextChangedListener(this);
        this.mCardValidityField.setOnValidateListener(buildCardExpiryValidatorListener());
        // DateKeyListener limits input to date characters before the expiry validator filter sees
        // it.
        this.mCardValidityField.getEditTextReference().setFilters(
                new InputFilter[]{new DateKeyListener(), this.expiryValidator});
        this.mCardValidityField.setValidationControl(true);
        this.mCardValidityField.setValidationType(FancyEditField.ValidationType.ON_LOST_FOCUS);
    }

    public void initCardCVV() {

        // A length of 3 is the default; brand lookups can change it later.
        this.cvvValidator = new FixedLengthValidator(3);

        this.mCardCVVField.getEditTextReference()
                .setFilters(new InputFilter[]{new DigitsKeyListener(), this.cvvValidator});
        this.mCardCVVField.addTextChangedListener(this.cvvValidator);
        this.mCardCVVField.addTextChangedListener(this);
        this.mCardCVVField.setOnValidateListener(buildCardCVVValidatorListener());
        this.mCardCVVField.setValidationControl(true);
        this.mCardCVVField.setValidationType(FancyEditField.ValidationType.ON_LOST_FOCUS);
        // The Done key goes to the editor-action listener below, and the field icon opens the CVV
        // help dialog.
        this.mCardCVVField.getEditTextReference().setImeOptions(EditorInfo.IME_ACTION_DONE);
        this.mCardCVVField.setOnIconClickListener(setOnIconClickListener());
        this.mCardCVVField.getEditTextReference()
                .setOnEditorActionListener(setOnEditorActionListener());
    }

    private void loadParams() {

        // A null value gives a blank CardValue. A value that already holds a card number pre-fills
        // the number field, moves focus to the name field and starts a brand lookup for that
        // number.
        this.cardValue = getArguments().getParcelable("EXTRA_FRAGMENT");

        if (this.cardValue == null) {

            this.cardValue = new CardValue();

        } else if (this.cardValue.getCardNumber() != null) {

            this.mCardNumberField.setValue(this.cardValue.getCardNumber());

            this.mCardHolderNameField.getEditTextReference().requestFocus();

            this.presenter.checkCardBrand(
                    this.mCardNumberField.getEditTextReference().getText().toString());
        }
    }

    /**
     * Builds the CVV help dialog; the choice of layout depends on the brand the flow presenter
     * currently holds.
     */
    private View.OnClickListener setOnIconClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                int layoutCvv = R.layout.cvv_help_dialog;

                // Any null brand or bin along the way keeps the default layout, and only a brand
                // name equal to "amex" picks the other one.
                if (flowPresenter.getCardBrand() != null && flowPresenter.getCardBrand().getBin() != null && flowPresenter.getCardBrand()
                        .getBin().getBrand().getName().equals("amex")) {
                    layoutCvv = R.layout.cvv_help_amex_dialog;
                }

                // Inflated with no parent because the dialog supplies the container.
                View dialogContent = LayoutInflater.from(getContext()).inflate(layoutCvv, null);

                TextView mCloseDialogBtn = (TextView) dialogContent.findViewById(R.id.btn_close_dialog);

                builder.setView(dialogContent);

                // Kept in a final local so the close button's listener can dismiss this same
                // dialog.
                final Dialog mDialog = builder.create();

                mCloseDialogBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });

                mDialog.show();
            }
        };
    }

    private TextView.OnEditorActionListener setOnEditorActionListener() {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Next and Done are handled the same way. The CVV error is set first, so the field
                // shows why Continue did not run.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {

                    if (StringUtils.isEmpty(mCardCVVField.getValue())) {

                        mCardCVVField.setError(getString(R.string.error_card_cvv_not_given));

                    } else if (cvvValidator.isValid() == false) {

                        mCardCVVField.setError(getString(R.string.error_card_cvv_invalid));
                    }

                    if (validate()) {
                        // Runs the same handler as the Continue button, but only when the whole
                        // form passes validate().
                        onClickContinue.onClick(v);
                    }

                    // Returning false leaves the action unconsumed, so the keyboard's default
                    // handling still runs.
                    return false;
                } else return false;
            }
        };
    }

    private View.OnClickListener callScanListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PSCardScanActivity activity = ((PSCardScanActivity) getActivity());

                // The host activity starts scanning, and then this form removes itself from the
                // fragment manager.
                activity.onScan();

                EntryManualFragment.this.getFragmentManager().beginTransaction()
                        .remove(EntryManualFragment.this).commit();
            }
        };
    }

    private FancyEditField.OnValidateListener buildCardNumberValidatorListener() {

        return new FancyEditField.OnValidateListener() {

            @Override
            public void validate(FancyEditField field, String value, String unmaskedValue) {

                // An empty field gets the "not given" error ahead of the validity check.
                // validateForm then runs either way, so the button reflects the field just
                // checked.
                if (StringUtils.isEmpty(field.getValue())) {
                    field.setError(getString(R.string.error_card_number_not_given));
                } else if (EntryManualFragment.this.numberValidator.isValid() == false) {
                    field.setError(getString(R.string.error_card_number_invalid));
                }

                EntryManualFragment.this.validateForm();
            }
        };
    }

    private FancyEditField.OnValidateListener buildCardExpiryValidatorListener() {

        return new FancyEditField.OnValidateListener() {

            @Override
            public void validate(FancyEditField field, String value, String unmaskedValue) {

                if (StringUtils.isEmpty(field.getValue())) {
                    field.setError(getString(R.string.error_card_expiry_not_given));
                } else if (EntryManualFragment.this.expiryValidator.isValid() == false) {
                    field.setError(getString(R.string.error_card_expiry_invalid));
                }

                EntryManualFragment.this.validateForm();
            }
        };
    }

    private FancyEditField.OnValidateListener buildHolderNameValidatorListener() {

        return new FancyEditField.OnValidateListener() {

            @Override
            public void validate(FancyEditField field, String value, String unmaskedValue) {

                if (StringUtils.isEmpty(field.getValue())) {
                    field.setError(getString(R.string.error_card_holder_not_given));
                } else if (mCardHolderNameField.getValue().length() < 3) {
                    field.setError(getString(R.string.error_card_holder_invalid));
                }

                EntryManualFragment.this.validateForm();
            }
        };
    }

    private FancyEditField.OnValidateListener buildCardCVVValidatorListener() {

        return new FancyEditField.OnValidateListener() {

            @Override
            public void validate(FancyEditField fancyEditField, String value,
                                 String unmaskedValue) {

                // Checks emptiness before validity, as the editor-action listener does, so both
                // paths show the same error for the same input.
                if (StringUtils.isEmpty(fancyEditField.getValue())) {

                    fancyEditField.setError(getString(R.string.error_card_cvv_not_given));

                } else if (EntryManualFragment.this.cvvValidator.isValid() == false) {

                    fancyEditField.setError(getString(R.string.error_card_cvv_invalid));
                }

                EntryManualFragment.this.validateForm();
            }
        };
    }

    /**
     * Dismisses only a dialog that is showing and then drops the reference, so it can run from
     * onPause, onDestroyView and onDestroy in turn without effect after the first.
     */
    private void stopLoading() {
        if (mLoading != null && mLoading.isShowing()) {
            this.mLoading.dismiss();
            this.mLoading = null;
        }
    }

    // Re-checks the card brand whenever the first seven digits change
    private TextWatcher createTextWatcher() {
        return new TextWatcher() {

            // Holds the first seven characters (or fewer) of the previous text, and is updated
            // after every change, including short text.
            private CharSequence lastPrefix = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // A lookup runs only when the text is at least seven characters long and its first
                // seven differ, by equals, from the recorded prefix. The whole text is passed, not
                // just the prefix.
                if (s.length() >= 7) {
                    if (!lastPrefix.equals(s.subSequence(0, Math.min(s.length(), 7)))) {

                        presenter.checkCardBrand(mCardNumberField.getEditTextReference().getText().toString());
                    }
                } else {
                    // Below seven characters the brand is cleared everywhere: for example,
                    // deleting back to 6 digits hides the image, clears the flow's brand and sets
                    // the CVV length back to 3.
                    mCardbrandImage.setImageDrawable(null);
                    containerImageCard.setVisibility(View.GONE);
                    presenter.setFlowCardBrand(null);
                    cvvValidator.setFixedLenght(3);
                }

                lastPrefix = s.subSequence(0, Math.min(s.length(), 7));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // The camera icon shows only while the number field is empty. INVISIBLE rather than GONE
        // keeps its space, so the layout does not shift.
        if (!TextUtils.isEmpty(mCardNumberField.getEditTextReference().getText().toString())) {
            imgCamera.setVisibility(View.INVISIBLE);
        } else {
            imgCamera.setVisibility(View.VISIBLE);
        }

        // Runs for text changes in any of the four fields, because this fragment is registered as
        // a watcher on each of them.
        this.validateForm();
    }

    private boolean validate() {
        // All three validators must pass and the holder name must be at least 3 characters. A
        // 3-character name is the shortest accepted.
        return this.numberValidator.isValid() && this.expiryValidator.isValid() && this.cvvValidator
                .isValid() && !this.mCardHolderNameField.getValue().isEmpty()
                && this.mCardHolderNameField.getValue().length() >= 3;
    }

    private void validateForm() {
        this.btnContinue.setEnabled(this.validate());
    }

    /**
     * A field rather than a method, so both the button and the CVV editor action can call it. The
     * card data comes from the validators, not the raw text: the expiry month and year come from
     * the validator's public fields, and the formatted date from its getValue. The loading dialog
     * stays up until onPause or a destroy calls stopLoading.
     */
    View.OnClickListener onClickContinue = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mLoading = new PSLoadingUI(getContext());
            mLoading.show();
            cardValue.setCardNumber(numberValidator.getValue());
            cardValue.setExpiryMonth(expiryValidator.month);
            cardValue.setExpiryYear(expiryValidator.year);
            cardValue.setFormatedDateExpiry(expiryValidator.getValue());
            cardValue.setCvv(cvvValidator.getValue());
            cardValue.setCardholderName(mCardHolderNameField.getValue());

            flowPresenter.durableToken(getContext(), cardValue);
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves both titles because onCreate skips the title handling on restore;
        // onViewStateRestored sets them back.
        outState.putString("OLD_TITLE", oldTitle);
        outState.putString("TITLE", ((PSCardScanActivity) getActivity()).getSupportActionBar().getTitle().toString());
    }

    @Override
    public void setVisibleImageCard() {
        // A brand lookup can answer after the form is destroyed (a rotation), when the presenter
        // is gone; the recreated form looks the brand up again.
        if (presenter == null) {
            return;
        }
        // The brand name is read from the presenter for both the drawable and the tag, so the
        // presenter must hold a brand with a bin when it calls this.
        containerImageCard.setVisibility(View.VISIBLE);
        mCardbrandImage.setImageDrawable(PSCardUtil.getDrawableWithIntrinsicBounds(getContext(),
                PSCardUtil.getCreditCardResourceFromFlag(presenter.getCardBrand().getBin().getBrand().getName(),
                        true, false)));
        mCardbrandImage.setTag(presenter.getCardBrand().getBin().getBrand().getName());
    }

    @Override
    public void setGoneImageCard() {
        containerImageCard.setVisibility(View.GONE);
        mCardbrandImage.setImageDrawable(null);
    }

    @Override
    public FlowPresenter getFlowPresenter() {
        return this.flowPresenter;
    }

    @Override
    public void setValidatorFixedLenght(int length) {
        this.cvvValidator.setFixedLenght(length);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {

        // The saved title is applied before super, which brings back the field contents.
        if (savedInstanceState != null) {
            oldTitle = savedInstanceState.getString("OLD_TITLE");
            ((PSCardScanActivity) getActivity()).getSupportActionBar().setTitle(savedInstanceState.getString("TITLE"));
        }

        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        this.stopLoading();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Puts back the title kept in onCreate or restored in onViewStateRestored, using the
        // activity's setTitle.
        getActivity().setTitle(oldTitle);
        this.stopLoading();
        // A null presenter is what setVisibleImageCard checks to ignore late brand callbacks.
        this.presenter = null;
    }

    @Override
    public void onPause() {

        super.onPause();
        this.stopLoading();
    }
}
