/*
 * Declares the presenter for adding a card right after registration, implemented by
 * AddCardAfterRegisterPresenterImpl. Registration data arrives as a JSON string, and the retry
 * count decides how a pre-approval timeout is handled.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.presenter;

import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterData;
import br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.impl.BasePresenter;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.AddCardAfterRegisterView;

public interface AddCardAfterRegisterPresenter {

    /**
     * Interface fields are implicitly public static final, so this tag string is a shared
     * constant.
     */
    String TAG = "AddCardAfterRegisterFragment";

    void attachView(AddCardAfterRegisterView view);
    void approvalCard();
    void retryApprovalCard();
    void setRegisterData(String registerData);
    void psCardClearAndInit();
    void scanCard();
    void setBasePresenter(BasePresenter basePresenter);
    RegisterData getRegisterData();
    void setRetryCheckPreApprovalCount(int retryCheckPreApprovalCount);
    int getRetryCheckPreApprovalCount();
}
