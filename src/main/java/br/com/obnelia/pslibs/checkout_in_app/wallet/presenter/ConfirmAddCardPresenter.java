/*
 * Declares the presenter for confirming a new card. ConfirmAddCardPresenterImpl takes the card
 * result as JSON, initializes PSCard, scans, and requests pre-approval into a container view id.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.presenter;

import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardResult;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.ConfirmAddCardView;

public interface ConfirmAddCardPresenter {

    void attachView(ConfirmAddCardView view);

    void psCardInit();
    void approvalCard();
    void setPsCardResult(String psCardResultJson);
    PSCardResult getPsCardResult();
    void psCardScan();
    void setPagSeguroContainer(int resId);

}
