/*
 * Shows a stored card with its holder name masked and its expiry partly hidden, and collects the
 * CVV that is needed to register the card. The card and listener arrive through setters before the
 * fragment is shown. The card brand decides the CVV length: 4 digits for American Express and 3
 * for any other brand. One FixedLengthValidator acts as both the input filter and the text watcher
 * for the CVV field, and its validity controls the continue button. Continuing shows a loading
 * dialog and replaces this screen with ConfirmAuthorizeCardFragment, passing the card, the CVV and
 * the listener on through that fragment's setters. The loading dialog is dismissed on pause and on
 * destroy, and the previous activity title is restored when the fragment is destroyed.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.view.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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
import br.com.obnelia.pslibs.checkout_in_app.pscard.util.FixedLengthValidator;
import br.com.obnelia.pslibs.checkout_in_app.pscard.util.PSCardUtil;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardCreateValidatorPreApproval;
import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.PSCardNoVerifiedListener;
import br.com.obnelia.pslibs.ui.FancyEditField;
import br.com.obnelia.pslibs.ui.PSLoadingUI;
import br.com.obnelia.pslibs.ui.utils.StringUtils;

/**
 * Class responsible to show card information and get cvv to register card on account
 */
public class EntryCvvFragment extends BaseFragment implements TextWatcher {

    public static final String TAG = "EntryCvvFragment";


    /**
     * Read in initComponents to fill the views and passed on unchanged when the user continues.
     */
    private PSCardCreateValidatorPreApproval psCardCreateValidatorPreApproval;
    private TextView mCardNumberField;
    private TextView mCardHolderNameField;
    private FancyEditField mCardCVVField;
    private TextView mCardValidityField;
    private ImageView mCardFlag;
    private String oldTitle;
    private Button btnContinue;
    private PSLoadingUI mLoading;
    private PSCardNoVerifiedListener psCardNoVerifiedListener;
    /**
     * Rebuilt in every initComponents run from the mapped brand; validate() depends entirely on
     * it.
     */
    private FixedLengthValidator cvvValidator;
    /**
     * This fragment's own root view, which the getView override returns instead of the framework's
     * view.
     */
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the host's title so that onDestroy can put it back.
        oldTitle = getActivity().getTitle().toString();
        getActivity().setTitle(R.string.title_fragment_authorize_card);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.show_card_screen, container,
                false);

        initComponents(rootView);
        return rootView;
    }

    View.OnClickListener onClickContinue = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            
            // Stays open until stopLoading runs on pause or destroy, which happens once the
            // replacement takes this fragment off screen.
            mLoading = new PSLoadingUI(getContext());
            mLoading.show();

            // Left empty; the next fragment gets its data only through the setters below.
            Bundle args = new Bundle();
            ConfirmAuthorizeCardFragment fragRegisterCard = new ConfirmAuthorizeCardFragment();
            fragRegisterCard.setPsCardCreateValidatorPreApproval(psCardCreateValidatorPreApproval);
            // The CVV is read at the moment of the click, so the next screen receives whatever the
            // field holds then.
            fragRegisterCard.setCvv(mCardCVVField.getValue());
            fragRegisterCard.setPsCardNoVerifiedListener(psCardNoVerifiedListener);

            getFlowManager().replaceFragmentStateLoss(fragRegisterCard, args,
                    ConfirmAuthorizeCardFragment.TAG);
        }
    };

    private void initComponents(View v) {
        super.initComponents();

        // The card and the listener come only through the setters, which a fragment recreated
        // from saved state has not had, so that one goes back to the screen before it.
        if (psCardCreateValidatorPreApproval == null) {
            getFlowManager().closeCurrent();
            return;
        }

        //Button and Listener
        btnContinue = (Button) v.findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(onClickContinue);

        //card information fields
        mCardNumberField = (TextView) v.findViewById(R.id.tv_card_number);
        mCardHolderNameField = (TextView) v.findViewById(R.id.tv_card_name);
        mCardCVVField = (FancyEditField) v.findViewById(R.id.card_cvv_field);
        mCardValidityField = (TextView) v.findViewById(R.id.tv_card_validity);
        mCardFlag = (ImageView) v.findViewById(R.id.img_flag);

        String flag = psCardCreateValidatorPreApproval.getCreditCardBrand();

        if (psCardCreateValidatorPreApproval.getCreditCardBrand().equalsIgnoreCase("american express"))
        {
            flag = "amex";
        }

        mCardFlag.setImageDrawable(PSCardUtil.getDrawableWithIntrinsicBounds(getActivity(),PSCardUtil.getCreditCardResourceFromFlag(flag, true, false)));
        // The tag keeps the original brand text, not the mapped "amex" key.
        mCardFlag.setTag(psCardCreateValidatorPreApproval.getCreditCardBrand());

        // Appends the holder number to whatever text the layout already gave the view.
        mCardNumberField.setText(mCardNumberField.getText().toString() + psCardCreateValidatorPreApproval.getHolderNumber());
        mCardHolderNameField.setText(applyMask(psCardCreateValidatorPreApproval.getHolderName()));
        // Replaces the first two characters of the expiration date with "**"; the date must have
        // at least two characters, or substring throws.
        mCardValidityField.setText("**" + psCardCreateValidatorPreApproval.getExpirationDate().substring(2));

        //creating CVV validator and filters, dependent from the card brand
        if(flag.equalsIgnoreCase("amex"))
        {
            cvvValidator = new FixedLengthValidator(4);
        }
        else
        {
            cvvValidator = new FixedLengthValidator(3);
        }

        // DigitsKeyListener is used here as an InputFilter, so only digits reach the field before
        // cvvValidator sees them.
        mCardCVVField.getEditTextReference().setFilters(new InputFilter[]{new DigitsKeyListener(), cvvValidator});
        mCardCVVField.addTextChangedListener(cvvValidator);
        // Registered after cvvValidator, so the button state is recomputed after the validator has
        // seen each change.
        mCardCVVField.addTextChangedListener(this);

        // Set Validator
        mCardCVVField.setOnValidateListener(buildCardCVVValidatorListener());
        mCardCVVField.setValidationControl(true);
        // The OnValidateListener below runs when the field loses focus, not on every keystroke.
        mCardCVVField.setValidationType(FancyEditField.ValidationType.ON_LOST_FOCUS);

        mCardCVVField.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                final View root = LayoutInflater.from(getContext()).inflate(R.layout.cvv_help_dialog, null);

                TextView btnCloseDialog = (TextView) root.findViewById(R.id.btn_close_dialog);

                dialog.setView(root);
                // The dialog is created before the close listener is wired, so the close button
                // dismisses this same instance.
                final Dialog superDialog = dialog.create();

                btnCloseDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        superDialog.dismiss();
                    }
                });

                superDialog.show();
            }
        });

        mCardCVVField.getEditTextReference().setImeOptions(EditorInfo.IME_ACTION_DONE);
        mCardCVVField.getEditTextReference().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_DONE:
                        // Both NEXT and DONE set an error on the field first, then continue only
                        // if the CVV is valid.
                        if (StringUtils.isEmpty(mCardCVVField.getValue())) {
                            mCardCVVField.setError(getString(R.string.error_card_cvv_not_given));
                        } else if (!cvvValidator.isValid()) {
                            mCardCVVField.setError(getString(R.string.error_card_cvv_invalid));
                        }

                        if (validate()) {
                            onClickContinue.onClick(v);
                        }
                        // Returning false leaves the event unconsumed, so the keyboard still
                        // performs its default action.
                        return false;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Keeps the first two characters of each space-separated word and stars out the rest, then
     * appends three spaces after every word, including the last one. For example, "ANA MARIA"
     * becomes "AN*   MA***   ". A one-letter word, or the empty piece between two spaces, adds
     * only the spacing.
     */
    private String applyMask(String holderName)
    {
        String names[] = holderName.split(" ");
        String maskedName = "";

        for(int i = 0; i < names.length; i++)
        {
            if(names[i].length() >= 2)
            {
                maskedName = maskedName + names[i].substring(0,2);
            }

            if(names[i].length() > 2)
            {
                for(int j = 2; j < names[i].length(); j++)
                {
                    maskedName = maskedName + "*";
                }
            }

            maskedName = maskedName + "   ";
        }

        return maskedName;
    }

    public void setPsCardCreateValidatorPreApproval(PSCardCreateValidatorPreApproval psCardCreateValidatorPreApproval) {
        this.psCardCreateValidatorPreApproval = psCardCreateValidatorPreApproval;
    }

    private FancyEditField.OnValidateListener buildCardCVVValidatorListener() {
        return new FancyEditField.OnValidateListener() {
            @Override
            public void validate(FancyEditField editText, String value, String unmaskedValue) {

                // Sets the error message but always goes on to refresh the continue button.
                if (StringUtils.isEmpty(editText.getValue())) {
                    editText.setError(getString(R.string.error_card_cvv_not_given));
                } else if (!cvvValidator.isValid()) {
                    editText.setError(getString(R.string.error_card_cvv_invalid));
                }
                validateForm();
            }
        };
    }

    private void validateForm() {
        // Called after every text change and on focus loss, so the button always reflects the
        // latest validator state.
        btnContinue.setEnabled(validate());
    }

    private boolean validate() {
        return cvvValidator.isValid();
    }

    @Override
    protected void stopLoading() {
        // Can be called more than once: after the first dismissal mLoading is null and later calls
        // do nothing.
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
            mLoading = null;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {

        validateForm();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves both the host's previous title and this screen's title so they can be restored
        // after recreation.
        outState.putString("OLD_TITLE", oldTitle);
        outState.putString("TITLE", getActivity().getTitle().toString());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {

        // On a fresh start the bundle is null and the title set in onCreate is kept.
        if (savedInstanceState != null) {
            oldTitle = savedInstanceState.getString("OLD_TITLE");
            getActivity().setTitle(savedInstanceState.getString("TITLE"));
        }

        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Puts back the title saved in onCreate, or the one restored from saved state.
        getActivity().setTitle(oldTitle);

        stopLoading();
    }

    @Override
    public  void onPause() {
        super.onPause();
        stopLoading();
    }

    @Override
    public View getView() {
        return rootView;
    }

    public void setPsCardNoVerifiedListener(PSCardNoVerifiedListener psCardNoVerifiedListener) {
        this.psCardNoVerifiedListener = psCardNoVerifiedListener;
    }
}
