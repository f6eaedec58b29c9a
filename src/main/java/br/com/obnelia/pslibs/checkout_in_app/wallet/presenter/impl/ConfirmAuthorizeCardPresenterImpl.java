/*
 * Authorizes a card through the PSCard singleton and reports each outcome to the attached view.
 * Callers set the view, container id, CVV, pre-approval data and no-verified listener first, and
 * then call psCardInit. PSCard's init success triggers approvalCard, which passes those stored
 * values to authorizeCard. On approval, the card and its returned pre-approval code are saved as
 * the main card before the success dialog is shown.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.impl;

import br.com.obnelia.pslibs.checkout_in_app.pscard.manager.PSCard;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardCreateValidatorPreApproval;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardResult;
import br.com.obnelia.pslibs.checkout_in_app.wallet.bo.DataStorageApp;
import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.PSCardNoVerifiedListener;
import br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.ConfirmAuthorizeCardPresenter;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.ConfirmAuthorizeCardView;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.CreditCardVO;

public class ConfirmAuthorizeCardPresenterImpl implements ConfirmAuthorizeCardPresenter {

    private PSCard psCard;
    private PSCardCreateValidatorPreApproval psCardCreateValidatorPreApproval;
    private ConfirmAuthorizeCardView view;
    private PSCardNoVerifiedListener psCardNoVerifiedListener;
    private String cvv;
    private int pagSeguroContainer;

    @Override
    public void attachView(ConfirmAuthorizeCardView view) {
        this.view = view;
    }

    @Override
    public void psCardInit() {
        psCard = PSCard.getInstance();
        // Needs attachView first, since view.getActivity() is read here; the init result arrives
        // at psCardListener, not as a return value.
        psCard.init(view.getActivity(), psCardListener);
    }

    @Override
    public void approvalCard() {
        // Every argument comes from a field filled by the setters; any not set yet is passed as
        // null, or 0 for the container.
        psCard.authorizeCard(pagSeguroContainer, view.getActivity(), psCardCreateValidatorPreApproval, cvv, psCardApprovalListener);
    }

    @Override
    public void setPagSeguroContainer(int pagSeguroContainer) {
        this.pagSeguroContainer = pagSeguroContainer;
    }

    @Override
    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    @Override
    public void setPsCardCreateValidatorPreApproval(PSCardCreateValidatorPreApproval psCardCreateValidatorPreApproval) {
        this.psCardCreateValidatorPreApproval = psCardCreateValidatorPreApproval;
    }

    @Override
    public void setPsCardNoVerifiedListener(PSCardNoVerifiedListener psCardNoVerifiedListener) {
        this.psCardNoVerifiedListener = psCardNoVerifiedListener;
    }

    @Override
    public PSCardCreateValidatorPreApproval getPsCardCreateValidatorPreApproval() {
        return psCardCreateValidatorPreApproval;
    }

    @Override
    public PSCardNoVerifiedListener getPsCardNoVerifiedListener() {
        return psCardNoVerifiedListener;
    }

    PSCard.PSCardListener psCardListener = new PSCard.PSCardListener() {

        @Override
        public void onSuccess(PSCardResult psCardResult) {
            // The init result itself is not used; success only starts authorization with the
            // stored data.
            approvalCard();
        }

        @Override
        public void onError(Exception e) {
            view.onCardError();
        }

        @Override
        public void onCancelled() {
            view.onCardCancelled();
        }
    };

    PSCard.PSCardApprovalListener psCardApprovalListener = new PSCard.PSCardApprovalListener() {
        @Override
        public void onSuccess(String s) {
            // Operator and template code both take the card brand, and the string s from PSCard
            // becomes the pre-approval code, which is what the card list uses to class a card as
            // verified.
            CreditCardVO creditCardVO = new CreditCardVO();
            creditCardVO.setOperator(psCardCreateValidatorPreApproval.getCreditCardBrand());
            creditCardVO.setCodTemplate(psCardCreateValidatorPreApproval.getCreditCardBrand());
            creditCardVO.setHolderName(psCardCreateValidatorPreApproval.getHolderName());
            creditCardVO.setHolderNumber(psCardCreateValidatorPreApproval.getHolderNumber());
            creditCardVO.setPreApprovalCode(s);
            DataStorageApp.setMainCard(view.getActivity(), creditCardVO);
            view.showDialogSuccess();
        }

        @Override
        public void onError(Exception e) {
            view.showRegisterCardError();
        }

        @Override
        public void onCancelled() {
            // Cancelling authorization is reported to the no-verified listener as a failure, so
            // setPsCardNoVerifiedListener must have been called before approval runs.
            psCardNoVerifiedListener.onFail();
        }

        @Override
        public void onFail(String s, String s1) {
            // A failure with codes is shown the same way as an exception; both strings are
            // ignored.
            view.showRegisterCardError();
        }

        @Override
        public void onRefusedCard() {
            view.showRefusedCard();
        }

        @Override
        public void onTimeOut(String string, String s, String s1) {
            view.showTimeOut();
        }
    };
}
