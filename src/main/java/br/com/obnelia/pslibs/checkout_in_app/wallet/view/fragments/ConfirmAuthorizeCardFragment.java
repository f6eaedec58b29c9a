/*
 * Shows the final confirmation screen for authorizing a card and relays the result of that
 * authorization back to the caller. The card, CVV and listener are set on the fragment through its
 * setters before it is shown, and initComponents then passes them to a new presenter. The conclude
 * button asks the presenter to approve the card, and the presenter reports back through the view
 * callbacks. onCardError and onCardCancelled store a snackbar message and a back flag, which
 * onResume acts on. The dialog callbacks pop back-stack entries and then call onSuccess or onFail
 * on the listener.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.view.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.pscard.util.PSCardUtil;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardCreateValidatorPreApproval;
import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.PSCardNoVerifiedListener;
import br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.ConfirmAuthorizeCardPresenter;
import br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.impl.ConfirmAuthorizeCardPresenterImpl;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.ConfirmAuthorizeCardView;

public class ConfirmAuthorizeCardFragment extends BaseFragment implements ConfirmAuthorizeCardView{

    static final String TAG = "ConfirmAuthorizeCardFragment";
    /**
     * Created afresh in each initComponents run; every view callback below goes through it, so it
     * stays null if initComponents returned early.
     */
    private ConfirmAuthorizeCardPresenter presenter;
    private TextView tvFinalCard;
    private TextView tvCardMessage;
    private ImageView imgCardBrand;
    /**
     * Written by onCardError and onCardCancelled and read once by onResume, which then resets it
     * to null; null means there is nothing to show.
     */
    private String snackMessage = null;
    private Button btnConclude;
    private PSCardCreateValidatorPreApproval psCardCreateValidatorPreApproval;
    private String cvv;
    private PSCardNoVerifiedListener psCardNoVerifiedListener;
    /**
     * When true, the next onResume pops one back-stack entry and clears the flag, so later resumes
     * do not pop again.
     */
    private boolean backControl = false;
    /**
     * Shared between buildAlert and showDialog; showDialogSuccess builds its own local builder
     * instead.
     */
    private AlertDialog.Builder dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The field comes from BaseFragment and holds the host's title from before this screen
        // replaced it.
        oldTitle = getActivity().getTitle().toString();
        getActivity().setTitle(R.string.verify_card_screen);
    }

    @Override
    public void initComponents(){
        super.initComponents();

        // The card, CVV and listener come only through the setters, which a fragment recreated
        // from saved state has not had, so that one goes back to the screen before it.
        if (psCardCreateValidatorPreApproval == null) {
            getFlowManager().closeCurrent();
            return;
        }

        // The view is attached and every input is set before psCardInit, so the presenter holds
        // the card, CVV, listener and container when it initializes.
        presenter = new ConfirmAuthorizeCardPresenterImpl();
        presenter.attachView(this);

        presenter.setPsCardCreateValidatorPreApproval(psCardCreateValidatorPreApproval);
        presenter.setCvv(cvv);
        presenter.setPsCardNoVerifiedListener(psCardNoVerifiedListener);
        presenter.setPagSeguroContainer(pagSeguroContainer);


        presenter.psCardInit();

        btnConclude = (Button) rootView.findViewById(R.id.conclude_button);
        btnConclude.setOnClickListener(onConfirmCard);

        //fields
        tvFinalCard = (TextView) rootView.findViewById(R.id.tv_final_card);
        imgCardBrand = (ImageView) rootView.findViewById(R.id.img_card_brand);
        tvCardMessage = (TextView) rootView.findViewById(R.id.tv_card_message);

        String cardMessageText = getResources().getString(R.string.add_card_confirm_text);

        // Puts the holder number in place of the {card} placeholder in the message template;
        // String.replace throws if that number is null.
        cardMessageText = cardMessageText.replace("{card}", presenter.getPsCardCreateValidatorPreApproval().getHolderNumber());

        // Puts the ps_lib_app_name string in place of the literal word "aplicativo" in the
        // message.
        cardMessageText = cardMessageText.replace("aplicativo",getResources().getString(R.string.ps_lib_app_name));

        tvCardMessage.setText(cardMessageText);

        tvFinalCard.setText(presenter.getPsCardCreateValidatorPreApproval().getHolderNumber());

        String flag = presenter.getPsCardCreateValidatorPreApproval().getCreditCardBrand();

        // Maps the brand name "american express", in any letter case, to the "amex" key that
        // PSCardUtil takes; other brands pass through unchanged, and a null brand throws here.
        if (presenter.getPsCardCreateValidatorPreApproval().getCreditCardBrand().equalsIgnoreCase("american express"))
        {
            flag = "amex";
        }

        imgCardBrand.setImageResource(PSCardUtil.getCreditCardResourceFromFlag(flag, false, false));
    }

    View.OnClickListener onConfirmCard = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            approvalCard();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inherited and must be assigned before initComponents, because that method
        // looks up every view inside it.
        rootView = inflater.inflate(R.layout.add_confirm_card_screen, container, false);

        initComponents();

        return rootView;
    }

    @Override
    public void onResume() {

        // The entry is popped before the snackbar is made, and both happen before super.onResume.
        if(backControl){
            getActivity().getSupportFragmentManager().popBackStack();
            backControl = false;
        }
        if(snackMessage != null){
            Snackbar snackbar = Snackbar.make(rootView, snackMessage, Snackbar.LENGTH_SHORT);
            snackbar.show();
            snackMessage = null;
        }

        super.onResume();
    }

    private void approvalCard() {

        // Drops any earlier message so that a result from a previous attempt is not shown on the
        // next resume.
        snackMessage = null;

        presenter.approvalCard();
    }

    private void buildAlert(String title, String message){
        dialog = new AlertDialog.Builder(getContext());

        if(title != null) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        // The failure dialogs can only be closed through their button, so the listener's onFail
        // always runs when one is dismissed.
        dialog.setCancelable(false);
    }

    public void setPsCardCreateValidatorPreApproval(PSCardCreateValidatorPreApproval psCardCreateValidatorPreApproval) {
        this.psCardCreateValidatorPreApproval = psCardCreateValidatorPreApproval;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setPsCardNoVerifiedListener(PSCardNoVerifiedListener psCardNoVerifiedListener) {
        this.psCardNoVerifiedListener = psCardNoVerifiedListener;
    }

    @Override
    public void onCardError() {
        snackMessage = getResources().getString(R.string.snackbar_message_error_card_register);
        backControl = true;
    }

    @Override
    public void onCardCancelled() {

        snackMessage = getResources().getString(R.string.snackbar_message_cancel_card_register);

        backControl = true;
    }
    @Override
    public void showDialogSuccess(){
        // Uses its own builder, which is not marked non-cancelable, unlike the failure dialogs
        // built through buildAlert.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.authorize_success, null);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setView(root);

        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pops four back-stack entries, then notifies the listener through the presenter;
                // the failure path in showDialog pops three.
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();
                presenter.getPsCardNoVerifiedListener().onSuccess();
            }
        });

        dialog.show();
    }

    @Override
    public void showRegisterCardError() {
        showDialog(null, getString(R.string.snackbar_message_error_card_register));
    }

    @Override
    public void showRefusedCard() {
        showDialog(getString(R.string.refused_card),getString(R.string.card_register_other));
    }

    @Override
    public void showTimeOut() {
        showDialog(null,getString(R.string.timeout_validator_transaction));
    }

    /**
     * Shared by the register-error, refused-card and timeout cases; a null title leaves the dialog
     * without a heading.
     */
    private void showDialog(String title, String message){
        buildAlert(title,message);

        dialog.setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();
                presenter.getPsCardNoVerifiedListener().onFail();
            }
        });
        dialog.show();
    }
}
