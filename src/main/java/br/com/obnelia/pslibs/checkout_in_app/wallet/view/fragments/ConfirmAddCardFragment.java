/*
 * Confirms adding a scanned card. It shows the card's final digits and brand, taken from the
 * "PSCardResult" argument, and asks the presenter to approve the card when the conclude button is
 * pressed. The presenter answers through the view interface. Error and cancel store a snack
 * message and set backControl, so the next onResume pops this fragment. Failure and timeout show a
 * dialog whose OK pops twice. A refusal shows a dialog that pops and starts a new scan. Stored
 * messages are shown once, on the next onResume.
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
import br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.ConfirmAddCardPresenter;
import br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.impl.ConfirmAddCardPresenterImpl;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.ConfirmAddCardView;

public class ConfirmAddCardFragment extends BaseFragment implements ConfirmAddCardView {

    public static final String TAG = "ConfirmAddCardFragment";

    private ConfirmAddCardPresenter presenter;
    private Button btnConclude;
    private TextView tvFinalCard, tvCardMessage;
    private ImageView imgCardBrand;
    private AlertDialog.Builder dialog;
    private String snackMessage = null;
    /**
     * When true, the next onResume pops this fragment and then resets the flag to false.
     */
    private boolean backControl = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The current title is kept in oldTitle before this screen's title replaces it.
        oldTitle = getActivity().getTitle().toString();
        getActivity().setTitle(R.string.select_card_screen);
    }

    @Override
    public void initComponents() {
        super.initComponents();

        presenter = new ConfirmAddCardPresenterImpl();
        presenter.attachView(this);
        // The card library is set up before the result string is handed to the presenter.
        presenter.psCardInit();

        btnConclude = (Button) rootView.findViewById(R.id.conclude_button);
        btnConclude.setOnClickListener(onConfirmCard);

        tvFinalCard = (TextView) rootView.findViewById(R.id.tv_final_card);
        imgCardBrand = (ImageView) rootView.findViewById(R.id.img_card_brand);
        tvCardMessage = (TextView) rootView.findViewById(R.id.tv_card_message);

        // The arguments must hold this key. getPsCardResult below reads the value the presenter
        // builds from it.
        presenter.setPsCardResult(getArguments().getString("PSCardResult"));
        presenter.setPagSeguroContainer(pagSeguroContainer);

        String cardMessageText = getResources().getString(R.string.add_card_confirm_text);
        // String.replace swaps every occurrence. For final digits "1234", each "{card}" becomes
        // "1234", and each literal "aplicativo" becomes the app name.
        cardMessageText = cardMessageText.replace("{card}", presenter.getPsCardResult().getFinalCard());
        cardMessageText = cardMessageText.replace("aplicativo", getResources().getString(R.string.ps_lib_app_name));
        tvCardMessage.setText(cardMessageText);
        tvFinalCard.setText(presenter.getPsCardResult().getFinalCard());
        imgCardBrand.setImageResource(PSCardUtil.getCreditCardResourceFromFlag(presenter.getPsCardResult().getBrand(), false, false));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching it, so the layout params apply and the
        // FragmentManager adds the view itself.
        rootView = inflater.inflate(R.layout.add_confirm_card_screen, container, false);

        initComponents();
        return rootView;
    }

    @Override
    public void onResume() {
        // The pop happens before the snack is shown. Both run before super.onResume.
        if (backControl) {
            getActivity().getSupportFragmentManager().popBackStack();
            backControl = false;
        }

        if (snackMessage != null) {
            Snackbar.make(rootView, snackMessage, Snackbar.LENGTH_SHORT).show();
            snackMessage = null;
        }
        super.onResume();
    }

    View.OnClickListener onConfirmCard = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            approvalCard();
        }
    };

    private void approvalCard() {
        // Clears any pending message so only this approval's outcome is shown.
        snackMessage = null;
        presenter.approvalCard();
    }

    private void buildAlert(String title, String message) {
        dialog = new AlertDialog.Builder(getContext());
        // A null title leaves the dialog without one.
        if (title != null)
            dialog.setTitle(title);
        dialog.setMessage(message);
        // Not cancelable, so the user can leave only through the positive button that each caller
        // adds.
        dialog.setCancelable(false);
    }

    @Override
    public void onCardError() {
        setSnackMessage(getResources().getString(R.string.snackbar_message_error_card_register));
        // The pop is deferred to the next onResume, which also shows the message.
        backControl = true;
    }

    @Override
    public void onCardCancelled() {
        setSnackMessage(getResources().getString(R.string.snackbar_message_cancel_card_register));
        backControl = true;
    }

    @Override
    public void onMessageSuccess() {
        // Success stores a message but leaves backControl alone, so the fragment stays.
        setSnackMessage(getResources().getString(R.string.snackbar_message_success_card_register));
    }

    @Override
    public void setSnackMessage(String snackMessage) {
        this.snackMessage = snackMessage;

    }

    @Override
    public void callPopBackStack() {
        // popBackStack is queued rather than run at once, unlike the immediate pop in
        // AddCardAfterRegisterFragment.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void showFail() {
        showDialogError(getString(R.string.snackbar_message_error_card_register));
    }

    @Override
    public void showTimeOut() {
        showDialogError(getString(R.string.timeout_validator_transaction));
    }

    public void showDialogError(String string) {
        buildAlert(null, string);

        dialog.setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Two queued pops remove this entry and the one beneath it.
                callPopBackStack();
                callPopBackStack();
            }
        });
        dialog.show();
    }

    @Override
    public void showRefusedCard() {
        buildAlert(getString(R.string.refused_card), getString(R.string.card_register_other));

        dialog.setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cleared so that a later resume does not pop a second time.
                backControl = false;
                callPopBackStack();
                // A new scan is asked for after the pop has been queued.
                presenter.psCardScan();
            }
        });
        dialog.show();
    }
}
