/*
 * Declares a presenter for authorizing a card. It attaches a ConfirmAuthorizeCardView, takes a
 * CVV, a PSCardCreateValidatorPreApproval request and a container view id, then initializes PSCard
 * and requests approval.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.presenter;

import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardCreateValidatorPreApproval;
import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.PSCardNoVerifiedListener;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.ConfirmAuthorizeCardView;

public interface ConfirmAuthorizeCardPresenter {

    void attachView(ConfirmAuthorizeCardView view);
    void psCardInit();
    void approvalCard();
    void setPagSeguroContainer(int pagSeguroContainer);
    void setCvv(String cvv);
    void setPsCardCreateValidatorPreApproval(PSCardCreateValidatorPreApproval psCardCreateValidatorPreApproval);
    PSCardCreateValidatorPreApproval getPsCardCreateValidatorPreApproval();

    /**
     * Holds the same two-outcome listener type that ListCardsPresenter can supply.
     */
    void setPsCardNoVerifiedListener(PSCardNoVerifiedListener psCardNoVerifiedListener);
    PSCardNoVerifiedListener getPsCardNoVerifiedListener();

}
