/*
 * Starts the PSCard card scan as soon as the screen is set up. A successful scan stores the
 * PSCardResult in the flow's RegisterData and moves on to AddressScreen. An error or a cancel
 * shows a message and enables Continue, which goes to AddressScreen without a result. It also
 * offers a retry while fewer than three retries have been made. Detaching the screen clears the
 * PSCard singleton and drops the listener.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.view.screen;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.pscard.manager.PSCard;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardResult;
import br.com.obnelia.pslibs.checkout_in_app.register.presenter.impl.FlowStatePresenter;
import br.com.obnelia.pslibs.checkout_in_app.register.util.FlowStep;

public class CardRegisterScreen extends RegisterScreen {

    private TextView tvCardRegisterMessage;
    private TextView tryAgain;
    private View containerLoading;
    private View rootView;
    private PSCard psCard;

    /**
     * Counts retry clicks. The first scan is not counted, so at most three retries, four scans in
     * all, can be started from this screen.
     */
    private int retryQuantity = 0;

    public CardRegisterScreen(Context context, FlowStatePresenter state, boolean isCreated) {

        super(context, state, isCreated);

    }

    @Override
    protected int getLayout() {

        return R.layout.card_register;

    }

    @Override
    protected void setup() {
        tvCardRegisterMessage = (TextView) findViewById(R.id.card_register_message);
        tryAgain = (TextView) findViewById(R.id.register_card_try_again);
        tryAgain.setOnClickListener(onTryAgain);
        containerLoading = findViewById(R.id.img_loading);
        // Continue is enabled only by showMessage, so it lets the user skip after a failed or
        // cancelled scan.
        mContinueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nextScreen();

            }
        });

        psCard = PSCard.getInstance();

        // The screen's context must be an Activity; any other context fails this cast.
        psCard.init((Activity) getContext(), psCardListener);
        psCard.setPageIndicator(getProgress());

        psCard.scan();

        rootView = this;
    }

    private void nextScreen() {

        changeScreen(new AddressScreen(getContext(), mState, false));

    }

    View.OnClickListener onTryAgain = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            psCard.scan();
            tryAgain.setVisibility(View.GONE);
            tvCardRegisterMessage.setVisibility(View.GONE);
            containerLoading.setVisibility(View.VISIBLE);
            // The count goes up after the new scan is started. After the third retry it reaches 3,
            // and showMessage then stops offering the button.
            retryQuantity++;

        }
    };

    PSCard.PSCardListener psCardListener = new PSCard.PSCardListener() {

        @Override
        public void onSuccess(PSCardResult result) {

            // The result is stored before navigating, so AddressScreen and later steps read it
            // from the same RegisterData.
            mState.getData().setPsCardResult(result);
            nextScreen();

        }

        @Override
        public void onError(Exception error) {
            showMessage(R.string.card_register_error);
        }

        @Override
        public void onCancelled() {
            showMessage(R.string.card_register_cancel);
        }
    };

    /**
     * Error and cancel share this path. For example, with retryQuantity 2 the retry button
     * appears; with 3 only the message and Continue remain.
     */
    private void showMessage(final int message) {
        mContinueButton.setEnabled(true);
        if (retryQuantity < 3) {
            tryAgain.setVisibility(View.VISIBLE);
        }
        tvCardRegisterMessage.setVisibility(View.VISIBLE);
        containerLoading.setVisibility(View.GONE);
        tvCardRegisterMessage.setText(message);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the singleton when the screen leaves the window, so a later screen's
        // getInstance starts fresh.
        PSCard.clearInstance();
        psCardListener = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected int getProgress() {
        return 3;
    }

    @Override
    protected int getStep() {
        return FlowStep.CARD_REGISTER_DATA;
    }
}
