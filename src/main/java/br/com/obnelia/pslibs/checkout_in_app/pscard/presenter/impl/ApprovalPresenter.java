/*
 * Contract for card pre-approval: set the validation data, start a validation with or without a
 * CVV, and poll the status of a pre-approval code until it settles.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.presenter.impl;

import android.content.Context;

import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardCreateValidatorPreApproval;

public interface ApprovalPresenter {

    void setPSCardCreateValidatorPreApproval(PSCardCreateValidatorPreApproval psCardCreateValidatorPreApproval);

    void createValidatorTransactionCvv(Context context, String cvv);

    void createValidatorTransaction(Context context);

    void checkPreApprovalCode(PSCardCreateValidatorPreApproval psCardCreateValidatorPreApproval, String approveCode);
}
