/*
 * Runs card pre-approval in two asynchronous stages and reports the outcome to the approval
 * listener held by PSCard. An entry point resets the retry counter and goes through getDnaId,
 * which sets the device identification before a validation request, with or without a CVV, is
 * built from the stored PSCardCreateValidatorPreApproval. A successful validation yields a
 * pre-approval code, which checkPreApprovalCode polls until it is approved, cancelled or timed
 * out. The validation data must be set with setPSCardCreateValidatorPreApproval before any entry
 * point, because the DNA request, the request bodies and every service call read it. A validation
 * that fails while no identification is held is retried once with the stored identification.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.presenter.impl;

import android.content.Context;

import br.com.obnelia.pslibs.checkout_in_app.pscard.listener.Callback;
import br.com.obnelia.pslibs.checkout_in_app.pscard.manager.PSCard;
import br.com.obnelia.pslibs.checkout_in_app.pscard.service.PSCardService;
import br.com.obnelia.pslibs.checkout_in_app.pscard.service.impl.PSCardServiceImpl;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardCreateValidatorPreApproval;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PreApprovalCodeResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PreApprovalCodeVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.ValidatorTransactionCvvVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.ValidatorTransactionResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.ValidatorTransactionVO;
import br.com.obnelia.pslibs.checkout_in_app.psessentials.dna.DnaId;
import br.com.obnelia.pslibs.checkout_in_app.psessentials.dna.DnaManager;
import br.com.obnelia.pslibs.checkout_in_app.psessentials.dna.DnaStorage;

public class ApprovalPresenterImpl implements ApprovalPresenter {

    public static final String PRE_APPROVAL_CODE = "PRE_APPROVAL_CODE";
    public static final String PRE_APPROVAL_CODE_CVV = "PRE_APPROVAL_CODE_CVV";

    /**
     * Delay between status polls is 6 * 1000 ms, or 6 seconds, and is slept on a new thread before
     * each re-check.
     */
    private static final long TIME_INTERVAL_REQUEST_CHECK_PRE_APPROVAL = 6 * 1000;
    /**
     * These are the status codes compared with the status string of a pre-approval response:
     * approved, pending and cancelled.
     */
    private static final String APPROVED = "A";
    private static final String PENDING = "P";
    private static final String CANCEL = "C";
    /**
     * Polling continues while the counter is at most 3. Since it starts at 0, a pending code is
     * re-checked up to four times, about 24 seconds, before onTimeOut.
     */
    private static final int MAX_RETRY_CHECK_PRE_APPROVAL = 3;

    /**
     * This identification is sent with each validation request. It is null if neither the DNA
     * request nor DnaStorage supplied one, and the request's id is then null.
     */
    private DnaId dnaId;
    /**
     * Set once a validation fails while no identification is held, after which getDnaId skips the
     * DNA request and reads DnaStorage. Nothing here resets it, so it lasts for the life of this
     * presenter.
     */
    private boolean dnaFail;

    private PSCardCreateValidatorPreApproval psCardCreateValidatorPreApproval;

    /**
     * Counts status polls for the current pre-approval code. Polling threads share it, and both
     * entry points reset it.
     */
    private int retryCheckApproveCard = 0;

    private PSCardService psCardService;

    /**
     * Each presenter builds and initialises its own service instance.
     */
    public ApprovalPresenterImpl() {
        psCardService = new PSCardServiceImpl();
        psCardService.init();
    }

    @Override
    public void setPSCardCreateValidatorPreApproval(PSCardCreateValidatorPreApproval psCardCreateValidatorPreApproval) {
        this.psCardCreateValidatorPreApproval = psCardCreateValidatorPreApproval;
    }

    @Override
    public void createValidatorTransactionCvv(Context context, final String cvv) {
        retryCheckApproveCard = 0;
        // Passing true selects the CVV validation request once the identification step has
        // finished.
        getDnaId(context, cvv, true);
    }

    @Override
    public void createValidatorTransaction(Context context) {
        // Both entry points reset the retry counter before starting a new validation.
        retryCheckApproveCard = 0;
        // A null CVV with false selects the request without a CVV, also on the retry path.
        getDnaId(context, null, false);
    }

    @Override
    public void checkPreApprovalCode(final PSCardCreateValidatorPreApproval psCardCreateValidatorPreApproval, final String approveCode) {

        // The request pairs the seller from the given validation data with the code to check.
        PreApprovalCodeVO preApprovalCode = new PreApprovalCodeVO(psCardCreateValidatorPreApproval.getSellerVO(), approveCode);

        psCardService.checkPreApprovalCode(psCardCreateValidatorPreApproval.getAuthToken(), preApprovalCode, new Callback<PreApprovalCodeResponseVO>() {
            @Override
            public void onSuccess(PreApprovalCodeResponseVO preApprovalCodeResponseVO) {

                // A response without an operation result counts as success; otherwise isSuccess
                // decides. A failure reports the operation result's error code and message through
                // onFail.
                if (preApprovalCodeResponseVO.getOperationResult() == null || preApprovalCodeResponseVO.isSuccess()) {
                    if (preApprovalCodeResponseVO.getStatus().equals(APPROVED)) {
                        PSCard.getInstance().getmPsCardApprovalListener().onSuccess(preApprovalCodeResponseVO.getPreApprovalCode());
                    } else if (preApprovalCodeResponseVO.getStatus().equals(CANCEL)) {
                        PSCard.getInstance().getmPsCardApprovalListener().onRefusedCard();
                    } else if (preApprovalCodeResponseVO.getStatus().equals(PENDING)) {
                        // Example: with the counter at 3 the check passes, the counter becomes 4
                        // and one more poll is scheduled. At 4, the next pending answer goes to
                        // onTimeOut.
                        if (retryCheckApproveCard <= MAX_RETRY_CHECK_PRE_APPROVAL) {
                            retryCheckApproveCard++;
                            // The wait and the recursive check run on a new thread so the callback
                            // does not block for 6 seconds. The re-check reuses the same
                            // validation data and code.
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(TIME_INTERVAL_REQUEST_CHECK_PRE_APPROVAL);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    checkPreApprovalCode(psCardCreateValidatorPreApproval, approveCode);
                                }
                            };

                            Thread t = new Thread(runnable);
                            t.start();

                        } else {
                            // The timeout hands over the pending code together with the last
                            // response's error code and message.
                            PSCard.getInstance().getmPsCardApprovalListener().onTimeOut(approveCode, preApprovalCodeResponseVO.getErrorCode(), preApprovalCodeResponseVO.getMessage());
                        }

                    }
                } else {
                    PSCard.getInstance().getmPsCardApprovalListener().onFail(preApprovalCodeResponseVO.getOperationResult().getErrorCode(), preApprovalCodeResponseVO.getOperationResult().getMessage());
                }
            }

            @Override
            public void onError(Exception e) {
                // Both error callbacks of the status check go to the listener's onError without a
                // retry.
                PSCard.getInstance().getmPsCardApprovalListener().onError(e);
            }

            @Override
            public void onFailed(Exception e) {
                PSCard.getInstance().getmPsCardApprovalListener().onError(e);
            }
        });
    }

    /**
     * Until a validation call has failed, every attempt asks for a new DNA identification first.
     * Validation starts once the DNA request has answered; on failure the stored identification is used.
     */
    private void getDnaId(final Context context, final String cvv, final boolean isCVV) {
        if (!dnaFail) {
            // The DNA request uses the auth token of the stored validation data. Either DNA answer
            // then starts the chosen validation.
            DnaManager.requestNewIdentification(context, "checkout-in-app:0.0.5", psCardCreateValidatorPreApproval.getAuthToken(), new DnaManager.DnaListener() {
                @Override
                public void onDnaSuccess(DnaId dnaId) {
                    ApprovalPresenterImpl.this.dnaId = dnaId;
                    if (isCVV) {
                        validatorTransactionCvv(context, cvv);
                    } else {
                        validatorTransaction(context);
                    }
                }

                @Override
                public void onDnaFail(String s) {
                    // On DNA failure the identification stored on the device is used, and it may
                    // be null.
                    ApprovalPresenterImpl.this.dnaId = DnaStorage.get(context);
                    if (isCVV) {
                        validatorTransactionCvv(context, cvv);
                    } else {
                        validatorTransaction(context);
                    }
                }
            });
        } else {
            dnaId = DnaStorage.get(context);
            // Prossegue com a identificação armazenada
            if (isCVV) {
                validatorTransactionCvv(context, cvv);
            } else {
                validatorTransaction(context);
            }
        }
    }

    /**
     * Sends the CVV validation. Success goes to validatorTransactionSuccess, and both error paths
     * carry the CVV so a retry can rebuild the same request.
     */
    private void validatorTransactionCvv(final Context context, final String cvv) {

        ValidatorTransactionCvvVO validatorTransactionCvvVO = getValidatorTransactionCvvVO(cvv);

        psCardService.validatorTransactionCvv(psCardCreateValidatorPreApproval.getAuthToken(), validatorTransactionCvvVO, new Callback<ValidatorTransactionResponseVO>() {
            @Override
            public void onSuccess(ValidatorTransactionResponseVO validatorTransactionResponseVO) {
                validatorTransactionSuccess(validatorTransactionResponseVO);
            }

            @Override
            public void onError(Exception e) {
                validatorTransactionError(context, cvv, e, true);
            }

            @Override
            public void onFailed(Exception e) {
                validatorTransactionFailed(context, cvv, e, true);
            }
        });
    }

    /**
     * Same flow as the CVV variant, passing a null CVV and isCVV false to the retry path.
     */
    private void validatorTransaction(final Context context) {
        ValidatorTransactionVO validatorTransactionVO = getValidatorTransactionVO();
        psCardService.validatorTransaction(psCardCreateValidatorPreApproval.getAuthToken(), validatorTransactionVO, new Callback<ValidatorTransactionResponseVO>() {
            @Override
            public void onSuccess(ValidatorTransactionResponseVO validatorTransactionResponseVO) {
                validatorTransactionSuccess(validatorTransactionResponseVO);
            }

            @Override
            public void onError(Exception e) {
                validatorTransactionError(context, null, e, false);
            }

            @Override
            public void onFailed(Exception e) {
                validatorTransactionFailed(context, null, e, false);
            }
        });
    }

    /**
     * Builds the request from the stored validation data plus the CVV. The identification id is
     * sent only when an identification is held.
     */
    private ValidatorTransactionCvvVO getValidatorTransactionCvvVO(String cvv) {
        return new ValidatorTransactionCvvVO(psCardCreateValidatorPreApproval.getSellerVO(),
                psCardCreateValidatorPreApproval.getExpirationDate(),
                psCardCreateValidatorPreApproval.getCreditCardBrand(),
                psCardCreateValidatorPreApproval.getHolderName(),
                psCardCreateValidatorPreApproval.getDfTokenTransient(),
                cvv,
                dnaId != null ? dnaId.getId() : null);
    }

    /**
     * Same fields as the CVV request, without the CVV.
     */
    private ValidatorTransactionVO getValidatorTransactionVO() {
        return new ValidatorTransactionVO(psCardCreateValidatorPreApproval.getSellerVO(),
                psCardCreateValidatorPreApproval.getExpirationDate(),
                psCardCreateValidatorPreApproval.getCreditCardBrand(),
                psCardCreateValidatorPreApproval.getHolderName(),
                psCardCreateValidatorPreApproval.getDfTokenTransient(),
                dnaId != null ? dnaId.getId() : null);
    }

    /**
     * A successful validation leads straight into polling its pre-approval code, using the counter
     * reset by the entry point that started it.
     */
    private void validatorTransactionSuccess(ValidatorTransactionResponseVO validatorTransactionResponseVO) {
        if (validatorTransactionResponseVO.getOperationResult() == null || validatorTransactionResponseVO.isSuccess()) {
            checkPreApprovalCode(psCardCreateValidatorPreApproval, validatorTransactionResponseVO.getPreApprovalCode());
        } else {
            PSCard.getInstance().getmPsCardApprovalListener().onFail(validatorTransactionResponseVO.getOperationResult().getErrorCode(), validatorTransactionResponseVO.getOperationResult().getMessage());
        }
    }

    private void validatorTransactionError(final Context context, final String cvv, Exception e, boolean isCVV) {
        // Retries only when no identification was obtained and no retry has happened yet. Setting
        // dnaFail first makes the re-entry skip the DNA request and use DnaStorage. A second
        // failure, or any failure while an identification is held, reaches onError.
        if (dnaId == null && !dnaFail) {
            dnaFail = true;
            if (isCVV) {
                createValidatorTransactionCvv(context, cvv);
            } else {
                createValidatorTransaction(context);
            }
        } else {
            PSCard.getInstance().getmPsCardApprovalListener().onError(e);
        }
    }

    /**
     * Same retry rule as validatorTransactionError, applied to the service's onFailed path.
     */
    private void validatorTransactionFailed(final Context context, final String cvv, Exception e, boolean isCVV) {
        if (dnaId == null && !dnaFail) {
            dnaFail = true;
            if (isCVV) {
                createValidatorTransactionCvv(context, cvv);
            } else {
                createValidatorTransaction(context);
            }
        } else {
            PSCard.getInstance().getmPsCardApprovalListener().onError(e);
        }
    }
}
