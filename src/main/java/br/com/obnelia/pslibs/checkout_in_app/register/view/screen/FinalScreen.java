/*
 * Builds the last step of the registration flow and submits the collected data. getLayout and
 * setup choose between two variants: a card summary, shown when a buyer registered a card with
 * card registration on, or a contract screen with an opt-in box and, for sellers, extra business
 * fields. Both variants end in register(), which adds device details to the shared flow data and
 * hands it to the presenter. The presenter reports back through registerSuccess, registerError or
 * registerFailed, which close the progress indicator and then either set the flow step or show a
 * message. setup depends on the base class having already looked up the shared continue button and
 * footer.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.view.screen;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.ParcelableSpan;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.pscard.util.PSCardUtil;
import br.com.obnelia.pslibs.checkout_in_app.register.presenter.FinalScreenPresenter;
import br.com.obnelia.pslibs.checkout_in_app.register.presenter.impl.FinalScreenPresenterImpl;
import br.com.obnelia.pslibs.checkout_in_app.register.presenter.impl.FlowStatePresenter;
import br.com.obnelia.pslibs.checkout_in_app.register.util.Device;
import br.com.obnelia.pslibs.checkout_in_app.register.util.FlowStep;
import br.com.obnelia.pslibs.checkout_in_app.register.view.FinalScreenView;
import br.com.obnelia.pslibs.checkout_in_app.register.view.helper.RegisterType;
import br.com.obnelia.pslibs.checkout_in_app.register.view.helper.UserType;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.CreateResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterData;
import br.com.obnelia.pslibs.ui.FancyEditField;
import br.com.obnelia.pslibs.ui.FancySpinner;
import br.com.obnelia.pslibs.ui.FullscreenDialog;

/**
 * Final Screen
 */
public class FinalScreen extends RegisterScreen implements FinalScreenView {

    /**
     * Contract page opened for individuals and for every buyer.
     */
    private final static String URL_PF = "https://contracts.example/registration/contractPF.jhtml";

    /**
     * Contract page opened for sellers whose user type is not individuals.
     */
    private final static String URL_PJ = "https://contracts.example/registration/contractPJ.jhtml";

    private TextView mContract;

    private CheckBox mOptIn;

    private FancySpinner mBusinessCategory;

    /**
     * Only looked up for sellers and stays null for buyers, which is why the click handler and
     * validateForm read it only when the register type is SELLER.
     */
    private FancyEditField mSecurityPhrase;

    private FancyEditField mBillIdentification;

    /**
     * Receives the register request; it is assigned after the base constructor returns, so it is
     * still null while getLayout runs.
     */
    private FinalScreenPresenter presenter;

    private TextView tvFinalCard;

    private ImageView imgCardBrand;

    private TextView tvCardMessage;

    /**
     * Footer of the hosting activity, hidden in the card variant.
     */
    private View containerBaseRegisterFooter;


    /**
     * Constructor
     *
     * @param context       {@link Context}
     * @param state         {@link FlowStatePresenter}
     * @param fromBackScreen
     */
    public FinalScreen(final Context context, final FlowStatePresenter state, boolean fromBackScreen) {
        super(context, state, fromBackScreen);
        // Assigned only after super returns, because the base constructor has already inflated the
        // layout through getLayout.
        this.presenter = new FinalScreenPresenterImpl(this);
    }

    @Override
    protected int getLayout() {
        // Uses the same three-part test as setup, so the inflated layout always holds the views
        // setup looks for; e.g. a buyer with card registration on but no card result gets the
        // contract layout.
        if (mState.getRegisterConfig().getRegisterType() == RegisterType.BUYER
                && mState.getRegisterConfig().isCardRegisterOn()
                && mState.getData().getPsCardResult() != null) {
            return R.layout.register_with_card_final_screen;
        }

        return R.layout.final_step_screen;
    }

    @Override
    protected void setup() {
        if (mState.getRegisterConfig().getRegisterType() == RegisterType.BUYER
                && mState.getRegisterConfig().isCardRegisterOn()
                && mState.getData().getPsCardResult() != null) {
            // The base class makes this footer visible just before calling setup, so hiding it
            // here leaves only this layout's own conclude button.
            containerBaseRegisterFooter = ((Activity) getContext()).findViewById(R.id.base_register_footer_container);
            containerBaseRegisterFooter.setVisibility(GONE);
            // Replaces the shared continue button found by the base class with this layout's
            // conclude button, so later allowProceed calls act on it.
            mContinueButton = (Button) findViewById(R.id.conclude_button);
            mContinueButton.setOnClickListener(onConcludeRegister);

            tvFinalCard = (TextView) findViewById(R.id.tv_final_card);
            imgCardBrand = (ImageView) findViewById(R.id.img_card_brand);
            tvCardMessage = (TextView) findViewById(R.id.tv_card_message);

            RegisterData registerData = mState.getData();
            tvFinalCard.setText(registerData.getPsCardResult().getFinalCard());
            imgCardBrand.setImageResource(PSCardUtil.getCreditCardResourceFromFlag(registerData.getPsCardResult().getBrand(), false, false));

            // The template's {card} placeholder gets the card's final digits; when an app name is
            // configured, a fixed word in the template is swapped for it.
            String message = getResources().getString(R.string.card_register_message).replace("{card}", registerData.getPsCardResult().getFinalCard());
            if (mState.getRegisterConfig().getAppName() != null) {
                message = message.replace("aplicativo", mState.getRegisterConfig().getAppName());
            }

            tvCardMessage.setText(message);
            // This variant shows no checkbox, so opt-in is set to true before any submit.
            mState.getData().setOptIn(true);
        } else {
            if (mState.getRegisterConfig().getRegisterType() == RegisterType.BUYER) {
                findViewById(R.id.seller_box_data).setVisibility(GONE);
                // Buyers have no extra fields here, so the continue button is enabled at once.
                allowProceed(true);
            } else {
                mBusinessCategory = (FancySpinner) findViewById(R.id.business_category_field);
                mBusinessCategory.setOnSelectionChange(buildOnCategoryChange());
                mSecurityPhrase = (FancyEditField) findViewById(R.id.security_phrase_field);
                // One watcher is shared by both text fields, and each edit reruns validateForm.
                TextWatcher listenerValidate = buildButtonValidator();
                mSecurityPhrase.addTextChangedListener(listenerValidate);
                mBillIdentification = (FancyEditField) findViewById(R.id.bill_identification_field);
                mBillIdentification.addTextChangedListener(listenerValidate);
            }
            mContract = (TextView) findViewById(R.id.contract_label);
            mContract.setMovementMethod(LinkMovementMethod.getInstance());
            mContract.setText(buildLink(), TextView.BufferType.SPANNABLE);
            mOptIn = (CheckBox) findViewById(R.id.opt_in_checkbox);
            // The shared continue button is relabelled and given a new listener, replacing
            // whatever the previous screen attached.
            mContinueButton.setText(R.string.button_accept_contract);
            mContinueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final RegisterData registerData = mState.getData();

                    // Seller values are copied into the flow data only on click, so edits made
                    // after validation are still captured.
                    if (mState.getRegisterConfig().getRegisterType() == RegisterType.SELLER) {
                        registerData.setSecurityPhrase(mSecurityPhrase.getValue());
                        registerData.setBusinessCategory(getCategory());
                        registerData.setBillIdentification(mBillIdentification.getValue());
                    }

                    // Opt-in follows the checkbox, unlike the card variant, which forces it on.
                    registerData.setOptIn(mOptIn.isChecked());
                    register();
                }
            });
        }
    }

    /**
     * Used only by the card variant's conclude button; it submits without reading any fields
     * because that variant shows none.
     */
    View.OnClickListener onConcludeRegister = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            register();
        }
    };

    /**
     * Device IMEI and model are stored on the shared data just before submitting; the progress
     * indicator stays up until one of the three presenter callbacks closes it.
     */
    private void register() {
        mState.getData().setImei(Device.getIMEI(getContext()));
        mState.getData().setDeviceModel(Device.getDeviceModel(getContext()));
        showProgress();
        presenter.createRegisterRequest(mState.getData(), mState.getRegisterConfig());
    }

    private SpannableStringBuilder buildLink() {
        // Parses the HTML string resource and takes the range of its first markup span, so the
        // resource must contain at least one; original[0] is read without a check.
        final Spanned spanned = Html.fromHtml(getString(R.string.text_read_contract));
        final SpannableStringBuilder spannable = new SpannableStringBuilder(spanned);
        final ParcelableSpan original[] = spanned.getSpans(0, spanned.length(), ParcelableSpan.class);
        final int strStart = spanned.getSpanStart(original[0]);
        final int strEnd = spanned.getSpanEnd(original[0]);

        // The clickable span covers exactly the first span's range, so only that part of the text
        // opens the contract.
        spannable.setSpan(new NoUnderlineClickableSpan() {
            @Override
            public void onClick(final View view) {
                FullscreenDialog.Builder builder = new FullscreenDialog.Builder(getContext());
                builder.setTitle(R.string.text_contract);
                WebView wv = new WebView(getContext());
                wv.setWebViewClient(new WebViewClient());
                wv.getSettings().setJavaScriptEnabled(true);
                // Picks the contract by user type and register type: individuals or any buyer get
                // URL_PF, everyone else URL_PJ.
                wv.loadUrl(mState.getData().getUserType() == UserType.INDIVIDUALS || mState.
                        getRegisterConfig().getRegisterType() == RegisterType.BUYER ? URL_PF : URL_PJ);
                builder.setView(wv);
                // showDialog keeps a reference, so the dialog is dismissed if this screen leaves
                // the window.
                showDialog(builder.create());
            }
        }, strStart, strEnd, 0);

        return spannable;
    }

    /**
     * Get category of business
     *
     * @return int
     */
    public int getCategory() {
        // Maps the spinner position to an integer from a resource array, so the array needs an
        // entry for every spinner position; e.g. position 3 returns category_indexes[3].
        return getResources().getIntArray(R.array.category_indexes)[mBusinessCategory.getSelectedValuePosition()];
    }

    /*
     * @see br.com.obnelia.pslibs.checkout_in_app.register.view.FinalScreenView#registerSuccess(br.com.obnelia.pslibs.checkout_in_app.register.vo.CreateResponseVO)
     */
    @Override
    public void registerSuccess(final CreateResponseVO responseVO) {

        closeProgress();
        // The token is stored only when a response arrived, but the step moves to SUCCESS either
        // way.
        if (responseVO != null) {
            mState.getData().setToken(responseVO.getToken());
        }
        mState.setStep(FlowStep.SUCCESS);
    }

    /*
     * @see br.com.obnelia.pslibs.checkout_in_app.register.view.FinalScreenView#registerError(java.lang.Exception)
     */
    @Override
    public void registerError(Exception exception) {
        closeProgress();
        // A network error leaves the flow on this step and only shows a message, so the user can
        // press the button again.
        showOnDialog(R.string.error_network);
    }

    /*
     * @see br.com.obnelia.pslibs.checkout_in_app.register.view.FinalScreenView#registerFailed(java.lang.Exception)
     */
    @Override
    public void registerFailed(final Exception exception) {
        closeProgress();
        // The exception message is kept on the flow data before the step moves to FAILED.
        mState.getData().setErrorMessage(exception.getMessage());
        mState.setStep(FlowStep.FAILED);
    }

    private TextWatcher buildButtonValidator() {
        return new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

            @Override
            public void afterTextChanged(final Editable s) {
                validateForm();
            }
        };
    }

    private FancySpinner.OnItemSelectedChange buildOnCategoryChange() {
        return new FancySpinner.OnItemSelectedChange() {
            @Override
            public void onSelectionChanged(final String selectedValue) {
                validateForm();
            }
        };
    }

    /**
     * Buyers always pass. Sellers need a category other than position 0, plus a non-empty bill
     * identification and security phrase; the non-short-circuit & evaluates all three checks every
     * time.
     */
    private void validateForm() {
        boolean valid = true;
        if (mState.getRegisterConfig().getRegisterType() == RegisterType.SELLER) {
            valid = valid & mBusinessCategory.getSelectedValuePosition() != 0;
            valid = valid & !mBillIdentification.isEmpty();
            valid = valid & !mSecurityPhrase.isEmpty();
        }
        allowProceed(valid);
    }

    /*
     * @see br.com.obnelia.pslibs.checkout_in_app.register.view.screen.RegisterScreen#getProgress()
     */
    @Override
    protected int getProgress() {
        // Page indicator position for this step.
        return 4;
    }

    /*
     * @see br.com.obnelia.pslibs.checkout_in_app.register.view.screen.RegisterScreen#getStep()
     */
    @Override
    protected int getStep() {
        // The base constructor writes this value into the flow state when the screen is built.
        return FlowStep.FINAL_DATA;
    }

    /**
     * {@link NoUnderlineClickableSpan}
     */
    private abstract class NoUnderlineClickableSpan extends ClickableSpan {

        /*
         * @see android.text.style.ClickableSpan#updateDrawState(android.text.TextPaint)
         */
        @Override
        public void updateDrawState(final TextPaint ds) {
            super.updateDrawState(ds);
            // Clickable spans are underlined by default; this turns the underline off and uses the
            // enabled button color instead.
            ds.setUnderlineText(false);
            ds.setColor(ContextCompat.getColor(getContext(), R.color.button_type_a_bg_enabled));
        }
    }
}
