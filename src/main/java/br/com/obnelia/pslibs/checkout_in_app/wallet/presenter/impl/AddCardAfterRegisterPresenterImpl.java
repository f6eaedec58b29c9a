/*
 * Drives card pre-approval right after a user registers. setRegisterData deserializes a
 * RegisterData from JSON. approvalCard builds a PSCardCreateValidatorPreApproval from the seller
 * credentials plus the registration's token and card result, then hands it to the PSCard
 * singleton; if there is no card result yet, it starts a scan whose success stores the result and
 * calls approvalCard again. Approval outcomes arrive in psCardApprovalListener, which finishes
 * registration through a fresh RegisterPresenter: true after saving the main card, false on error,
 * failure or a timeout once a retry count is set. attachView, setBasePresenter and setRegisterData
 * must run first, because these paths dereference view, basePresenter and mRegisterData.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.impl;

import br.com.obnelia.pslibs.checkout_in_app.pscard.manager.PSCard;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardCreateValidatorPreApproval;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardResult;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterData;
import br.com.obnelia.pslibs.checkout_in_app.wallet.PSCheckoutWallet;
import br.com.obnelia.pslibs.checkout_in_app.wallet.bo.DataStorageApp;
import br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.AddCardAfterRegisterPresenter;
import br.com.obnelia.pslibs.checkout_in_app.wallet.util.PSWalletLog;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.AddCardAfterRegisterView;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.CreditCardVO;

import com.google.gson.Gson;

public class AddCardAfterRegisterPresenterImpl implements AddCardAfterRegisterPresenter {

    /**
     * Reassigned from PSCard.getInstance() in approvalCard and psCardClearAndInit.
     * retryApprovalCard uses whatever instance is held here, so it needs one of those calls first.
     */
    private PSCard psCard;
    private AddCardAfterRegisterView view;
    private BasePresenter basePresenter;
    /**
     * Set only by onTimeOut and passed to retryApprovalCard; it stays null until a timeout
     * arrives.
     */
    private String mApprovalCode;
    /**
     * Parsed from JSON in setRegisterData. Its card result is filled in later by a successful
     * scan.
     */
    private RegisterData mRegisterData;
    /**
     * Read only by onTimeOut: 0 (the int default) shows the timeout screen, while any other value
     * ends the registration as failed.
     */
    private int retryCheckPreApprovalCount;

    @Override
    public void attachView(AddCardAfterRegisterView view) {
        this.view = view;
    }

    @Override
    public void approvalCard() {
        // Fetched again on every call, so approval runs on the current singleton even after
        // psCardClearAndInit has replaced it.
        psCard = PSCard.getInstance();
        // With no card result the flow scans first; psCardListener.onSuccess stores the scan
        // result and re-enters this method.
        if (mRegisterData.getPsCardResult() != null) {
            // Seller email and token come from PSCheckoutWallet, the user token from the
            // registration, and brand, holder, validity and transient token from the scanned card.
            PSCardCreateValidatorPreApproval psCardCreateValidatorPreApproval =
                    new PSCardCreateValidatorPreApproval
                            (
                                    PSCheckoutWallet.getSeller().getEmail(),
                                    PSCheckoutWallet.getSeller().getToken(),
                                    mRegisterData.getToken(),
                                    mRegisterData.getPsCardResult().getBrand(),
                                    mRegisterData.getPsCardResult().getHolderName(),
                                    mRegisterData.getPsCardResult().getDateValidity(),
                                    mRegisterData.getPsCardResult().getDfTransientToken(),
                                    null
                            );
            // Asynchronous: the outcome arrives later in psCardApprovalListener, not as a return
            // value.
            psCard.approvalCard(
                    psCardCreateValidatorPreApproval,
                    view.getPagSeguroContainer(),
                    view.getActivity(),
                    psCardApprovalListener);
        } else {
            scanCard();
        }
    }

    @Override
    public void retryApprovalCard() {
        // Requires mRegisterData to hold a card result and psCard to be set by an earlier
        // approvalCard; the request is rebuilt from the same sources.
        PSCardCreateValidatorPreApproval psCardCreateValidatorPreApproval =
                new PSCardCreateValidatorPreApproval
                        (
                                PSCheckoutWallet.getSeller().getEmail(),
                                PSCheckoutWallet.getSeller().getToken(),
                                mRegisterData.getToken(),
                                mRegisterData.getPsCardResult().getBrand(),
                                mRegisterData.getPsCardResult().getHolderName(),
                                mRegisterData.getPsCardResult().getDateValidity(),
                                mRegisterData.getPsCardResult().getDfTransientToken(),
                                null
                        );
        // Sends the approval code captured by the last onTimeOut together with the rebuilt
        // request.
        psCard.retryApprovalCard(
                mApprovalCode,
                psCardCreateValidatorPreApproval,
                view.getPagSeguroContainer(),
                view.getActivity(),
                psCardApprovalListener);
    }

    @Override
    public void setRegisterData(String registerData) {
        // Replaces any earlier registration data, including a card result stored by a previous
        // scan.
        mRegisterData = new Gson().fromJson(registerData,RegisterData.class);
    }

    @Override
    public void psCardClearAndInit() {
        // Clearing before getInstance gives init a new instance bound to this view's activity and
        // psCardListener.
        PSCard.clearInstance();
        psCard = PSCard.getInstance();
        psCard.init(view.getActivity(), psCardListener);
    }

    @Override
    public void scanCard() {
        // Every scan starts from a freshly reset and initialized PSCard instance.
        psCardClearAndInit();
        psCard.scan();
    }

    @Override
    public void setBasePresenter(BasePresenter basePresenter) {
        this.basePresenter = basePresenter;
    }

    @Override
    public RegisterData getRegisterData() {
        return mRegisterData;
    }

    @Override
    public void setRetryCheckPreApprovalCount(int retryCheckPreApprovalCount) {
        this.retryCheckPreApprovalCount = retryCheckPreApprovalCount;
    }

    @Override
    public int getRetryCheckPreApprovalCount() {
        return retryCheckPreApprovalCount;
    }

    PSCard.PSCardListener psCardListener = new PSCard.PSCardListener() {
        @Override
        public void onSuccess(PSCardResult psCardResult) {
            // If the scan returns a null result, approvalCard falls back to scanning again.
            mRegisterData.setPsCardResult(psCardResult);
            approvalCard();
        }

        @Override
        public void onError(Exception exception) {
            PSWalletLog.v("PSWalletLib", "psCardListener: onError");
            // Shows the default error, then ends registration as failed using the registration
            // email.
            view.setErrorMessageDefault();
            basePresenter.registerPresenter().completeRegister(mRegisterData.getEmail(), false);
        }

        @Override
        public void onCancelled() {
            PSWalletLog.v("PSWalletLib", "psCardListener: onCancelled");
            // Cancel resets the singleton, so the next use must initialize it again.
            PSCard.clearInstance();

            basePresenter.registerPresenter().completeRegister(mRegisterData.getEmail(), false);
        }
    };

    public  PSCard.PSCardApprovalListener psCardApprovalListener = new PSCard.PSCardApprovalListener() {
        @Override
        public void onSuccess(String preApprovalCode) {
            PSWalletLog.v("PSWalletLib", "psCardApprovalListener: onSuccess");

            // Brand fills both operator and template, and finalCard becomes the holder number
            // shown for the saved card.
            CreditCardVO creditCardVO = new CreditCardVO();
            creditCardVO.setOperator(mRegisterData.getPsCardResult().getBrand());
            creditCardVO.setCodTemplate(mRegisterData.getPsCardResult().getBrand());
            creditCardVO.setHolderName(mRegisterData.getPsCardResult().getHolderName());
            creditCardVO.setHolderNumber(mRegisterData.getPsCardResult().getFinalCard());
            creditCardVO.setPreApprovalCode(preApprovalCode);

            // Stores the card using the activity from PSCheckoutWallet's screen manager rather
            // than the view's.
            DataStorageApp.setMainCard(PSCheckoutWallet.getScreenManager().getActivity(), creditCardVO);

            basePresenter
                    .registerPresenter()
                    .completeRegister(mRegisterData.getEmail(), true);

        }

        @Override
        public void onRefusedCard() {
            PSWalletLog.v("PSWalletLib", "psCardApprovalListener: onRefusedCard");
            // A refused card only updates the view; registration is not completed from here.
            view.showRefusedCard();
        }

        @Override
        public void onTimeOut(String approvalCode, String s1, String s2) {
            PSWalletLog.v("PSWalletLib", "psCardApprovalListener: onTimeOut");
            // Kept so that retryApprovalCard can resend with this code.
            mApprovalCode = approvalCode;
            // With a retry count of 0 the timeout screen is shown; any other count pops the back
            // stack and fails the registration.
            if (retryCheckPreApprovalCount == 0) {
                view.showTimeOut();
            } else {
                view.callPopBackStack();
                basePresenter
                        .registerPresenter()
                        .completeRegister(mRegisterData.getEmail(), false);
            }
        }

        @Override
        public void onCancelled() {
            PSWalletLog.v("PSWalletLib", "psCardApprovalListener: onCancelled");
        }

        @Override
        public void onFail(String errorCode, String errorMessage) {
            PSWalletLog.v("PSWalletLib", "psCardApprovalListener: onFail");
            // For example, code E1 with the message Declined shows "Error code: E1 Declined"
            // before registration ends as failed.
            view.setSnackMessage("Error code: " + errorCode + " " + errorMessage);

            basePresenter
                    .registerPresenter()
                    .completeRegister(mRegisterData.getEmail(), false);
        }

        @Override
        public void onError(Exception exception) {
            PSWalletLog.v("PSWalletLib", "psCardApprovalListener: onError");

            // Unlike onFail, no message is shown to the user; registration is simply closed as
            // failed.
            basePresenter
                    .registerPresenter()
                    .completeRegister(mRegisterData.getEmail(), false);

        }
    };
}
