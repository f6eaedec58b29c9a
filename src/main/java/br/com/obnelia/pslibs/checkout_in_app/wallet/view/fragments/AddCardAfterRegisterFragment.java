/*
 * Shows a spinning loading image while a presenter approves a just-registered card, whose data
 * arrives in the arguments under "VALIDATOR_PRE_APPROVAL". onCreateView inflates the screen and
 * runs initComponents, which does the base setup, wires the presenter and starts the animation. It
 * then starts approval at most once per fragment instance. The presenter answers through the view
 * interface. Snack messages are stored and shown on the next onResume. A refused card opens a
 * dialog that rescans and leaves the screen. A timeout opens a dialog that clears the card state,
 * retries and counts the retry.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.view.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.AddCardAfterRegisterPresenter;
import br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.impl.AddCardAfterRegisterPresenterImpl;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.AddCardAfterRegisterView;

public class AddCardAfterRegisterFragment extends BaseFragment implements AddCardAfterRegisterView {

    private AddCardAfterRegisterPresenter presenter;
    private AlertDialog.Builder dialog;
    private ImageView imgLoading;
    /**
     * Lives on the fragment instance, not the view, so approval is not repeated when the view is
     * built again.
     */
    private boolean startScreen;
    /**
     * Null means no message is waiting to be shown.
     */
    private String snackMessage = null;

    @Override
    public void initComponents() {
        // Must run first: it loads pagSeguroContainer and builds the base presenter that is passed
        // on below.
        super.initComponents();

        // getView returns rootView here, so this works only after onCreateView has assigned it.
        imgLoading = (ImageView) getView().findViewById(R.id.img_loading);

        presenter = new AddCardAfterRegisterPresenterImpl();
        presenter.setBasePresenter(getPresenter());

        presenter.attachView(this);
        // The arguments must be non-null and hold this key, or the call fails before the presenter
        // gets any data.
        presenter.setRegisterData(getArguments().getString("VALIDATOR_PRE_APPROVAL"));
        startLoading();

    }

    private void startLoading() {
        // Posting puts the animation start on the view's message queue, so it runs after the
        // current layout pass has been queued.
        imgLoading.post(new Runnable() {
            @Override
            public void run() {
                Animation myRotation = AnimationUtils.loadAnimation(imgLoading.getContext(), R.anim.anim_loading_rotation);
                imgLoading.startAnimation(myRotation);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params from XML are not applied.
        rootView = inflater.inflate(R.layout.add_card_after_register_screen, null);
        initComponents();

        // Approval starts only on the first view creation of this instance.
        if (!startScreen)
            approvalCard();

        return rootView;
    }

    private void approvalCard() {
        startScreen = true;
        // Clears any stale message before a new approval, so only this run's outcome is shown.
        snackMessage = null;
        presenter.approvalCard();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The message is shown once and then cleared, so a later resume does not show it again.
        if (snackMessage != null) {
            Snackbar.make(getView(), snackMessage, Snackbar.LENGTH_SHORT).show();
            snackMessage = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setSnackMessage(String snackMessage) {
        // Only stored here. It is displayed on the next onResume.
        this.snackMessage = snackMessage;

    }

    @Override
    public void showRefusedCard() {
        dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle("Cartão recusado");
        dialog.setMessage("Cadastre outro cartão");
        dialog.setCancelable(false);

        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The rescan is asked for before this fragment is popped synchronously.
                presenter.scanCard();
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });
        dialog.show();
    }

    @Override
    public int getPagSeguroContainer() {
        // Holds the value BaseFragment read from the arguments, unless setPagSeguroContainer
        // changed it afterwards.
        return pagSeguroContainer;
    }

    public void setPagSeguroContainer(int pagSeguroContainer) {
        this.pagSeguroContainer = pagSeguroContainer;
    }

    @Override
    public void showTimeOut() {
        dialog = new AlertDialog.Builder(getContext());
        dialog.setMessage(R.string.timeout_validator_transaction);
        dialog.setCancelable(false);

        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The card state is reset before the retry, and the counter goes up after it, e.g.
                // from 0 to 1 on the first timeout.
                presenter.psCardClearAndInit();
                presenter.retryApprovalCard();
                presenter.setRetryCheckPreApprovalCount(presenter.getRetryCheckPreApprovalCount() + 1);
            }
        });
        dialog.show();
    }

    @Override
    public void callPopBackStack() {
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void setErrorMessageDefault() {
        // Stored like any other snack message and shown on the next onResume.
        snackMessage = getResources().getString(R.string.snackbar_message_error_card_register);
    }

}
