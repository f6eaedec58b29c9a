/*
 * Runs a one-click card payment and reports the outcome to a PSCheckoutListener. pay() checks for
 * a stored main card: with one, it verifies the card, fills the request and goes through device
 * identification, the payment call and then status polling; with none, it shows the card list
 * screen. The instance holds the request, card, listener and identification state between these
 * async callbacks, so pay() must run before the private steps. An identification failure is
 * remembered for the life of the instance. Status is re-polled on a background thread while it
 * stays WAITING_PAYMENT, up to a fixed number of times.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.presenter.impl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import br.com.obnelia.pslibs.checkout_in_app.psessentials.dna.DnaId;
import br.com.obnelia.pslibs.checkout_in_app.psessentials.dna.DnaManager;
import br.com.obnelia.pslibs.checkout_in_app.psessentials.dna.DnaStorage;
import br.com.obnelia.pslibs.checkout_in_app.wallet.PSCheckoutWallet;
import br.com.obnelia.pslibs.checkout_in_app.wallet.bo.DataStorageApp;
import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.Callback;
import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.MainCardCallback;
import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.PSCheckoutListener;
import br.com.obnelia.pslibs.checkout_in_app.wallet.service.WalletService;
import br.com.obnelia.pslibs.checkout_in_app.wallet.service.impl.WalletServiceImpl;
import br.com.obnelia.pslibs.checkout_in_app.wallet.util.PSWalletLog;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.fragments.ListCardsFragment;
import br.com.obnelia.pslibs.checkout_in_app.wallet.view.util.FragmentFlowManager;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.CreditCardVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PSCheckoutRequest;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PSWalletMainCardVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PagSeguroResponse;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PaymentCheckStatusResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PaymentCheckStatusVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PaymentOneClickResponseVO;

import java.util.Date;

public class PaymentPresenter {

    /**
     * Bundle key for the request when pay() falls back to the card list; PAYMENT_INVOICE marks
     * that bundle as coming from a payment.
     */
    public static final String PAYMENT_REQUEST = "PAYMENT_REQUEST";
    public static final String PAYMENT_INVOICE = "PAYMENT_INVOICE";

    /**
     * Milliseconds each polling thread sleeps before asking for the transaction status again.
     */
    private static final long TIME_INTERVAL_REQUEST_CHECK_PAYMENT_TRANSACTION = 3500;
    /**
     * Compared with <= against retryCheckApproveCard, so counter values 0 through 4 allow five
     * re-polls. That makes at most six status checks, with about 17.5 s of waiting, before a
     * timeout failure.
     */
    private static final int MAX_RETRY_CHECK_PAYMENT_TRANSACTION = 4;

    private WalletService service;
    private int mContainer;
    /**
     * The activity given to this instance's constructor.
     */
    private Activity mActivity;
    /**
     * Reset when a payment request is accepted, so each payment gets its own retry budget.
     */
    private int retryCheckApproveCard = 0;
    /**
     * Loaded by pay() and read by every failure and success response for its template code, so the
     * private steps assume pay() found a card.
     */
    private CreditCardVO mainCard;
    /**
     * Set once the payment call fails with no identification id. It is never cleared, so later
     * payments on this instance read the stored id instead of requesting a new one.
     */
    private boolean dnaFail;
    /**
     * Its id becomes the request hash; null sends a null hash.
     */
    private DnaId dnaId;

    /**
     * Set only on the card-present path, before oneClickPayment, because the token overload and
     * all responses read this field rather than a parameter.
     */
    private PSCheckoutRequest pagSeguroRequest;

    private PSCheckoutListener pSCheckoutListener;

    public PaymentPresenter(final Activity activity, final int container) {
        mActivity = activity;
        mContainer = container;
        service = new WalletServiceImpl();
    }

    /**
     * onProgress is always sent first. Each branch either closes progress itself or leaves it open
     * for the later steps.
     */
    public void pay(final PSCheckoutRequest pagSeguroRequest, final PSCheckoutListener pSCheckoutListener) {

        this.pSCheckoutListener = pSCheckoutListener;
        pSCheckoutListener.onProgress(mActivity);
        mainCard = DataStorageApp.getMainCard(mActivity);
        if (mainCard != null) {
            // The callback's own parameter shadows the field, so the pre-approval code below is
            // taken explicitly from the stored main card.
            PSCheckoutWallet.mainCardVerified(new MainCardCallback() {

                @Override
                public void onSuccess(PSWalletMainCardVO mainCard) {

                    pagSeguroRequest.setSellerVO(PSCheckoutWallet.getSeller());
                    pagSeguroRequest.setPreApprovalCode(PaymentPresenter.this.mainCard.getPreApprovalCode());

                    PaymentPresenter.this.pagSeguroRequest = pagSeguroRequest;

                    oneClickPayment(pagSeguroRequest, pSCheckoutListener);
                }

                @Override
                public void onFail() {
                    // A failed verification only closes progress; no onFailure reaches the
                    // listener.
                    pSCheckoutListener.onCloseProgress(mActivity);
                }

            }, true);

        } else {
            // With no stored card, progress closes and the card list screen takes over, carrying
            // the container id, the invoice flag and the request.
            pSCheckoutListener.onCloseProgress(mActivity);

            ListCardsFragment listCardsFragment = new ListCardsFragment();
            Bundle bundle = buildBundle();
            bundle.putBoolean(PAYMENT_INVOICE, true);
            bundle.putParcelable(PAYMENT_REQUEST, pagSeguroRequest);

            FragmentFlowManager flow = new FragmentFlowManager(((FragmentActivity) mActivity).getSupportFragmentManager(), mContainer, bundle);
            flow.replaceFragmentStateLoss(listCardsFragment, "ListCardsFragmen");
        }
    }

    /**
     * Requests a new identification unless a previous attempt failed. If identification fails,
     * progress is closed and onFailure is sent.
     */
    private void oneClickPayment(final PSCheckoutRequest pagSeguroRequest, final PSCheckoutListener pSCheckoutListener) {
        // The token is read once and passed on, so both the fresh and the stored identification
        // paths use the same value.
        final String token = DataStorageApp.getToken(mActivity);
        if (!dnaFail) {
            DnaManager.requestNewIdentification(mActivity, "checkout-in-app:0.0.5", token, new DnaManager.DnaListener() {
                public void onDnaSuccess(DnaId dnaId) {
                    PaymentPresenter.this.dnaId = dnaId;
                    oneClickPayment(token);
                }

                public void onDnaFail(String message) {
                    pSCheckoutListener.onCloseProgress(mActivity);
                    PagSeguroResponse pagSeguroResponse = new PagSeguroResponse("", message,
                            "", new Date(), mainCard.getCodTemplate(), pagSeguroRequest.getReferenceCode(), PaymentPresenter.this.pagSeguroRequest);
                    pSCheckoutListener.onFailure(pagSeguroResponse, mActivity);
                }
            });
        } else {
            // After an earlier failure, the stored identification is used. It may be null, and
            // then the hash is sent as null.
            dnaId = DnaStorage.get(mActivity);
            oneClickPayment(token);
        }
    }

    /**
     * Sends the payment with the stored request. A transport error or failure reply with no
     * identification id triggers exactly one retry through the stored-identification path, because
     * dnaFail is set first and blocks any further retries.
     */
    private void oneClickPayment(String token) {
        pagSeguroRequest.setHash(dnaId != null ? dnaId.getId() : null);
        service.oneClickPayment(token, pagSeguroRequest, new Callback<PaymentOneClickResponseVO>() {
            @Override
            public void onSuccess(PaymentOneClickResponseVO response) {
                // A reply can still carry an error flag in its operation result, so success of the
                // call alone is not enough to start polling.
                if (response.getOperationResult() != null && response.getOperationResult().isError()) {
                    PagSeguroResponse pagSeguroResponse = new PagSeguroResponse(response.getErrorCode(), response.getMessage(),
                            "", new Date(), mainCard.getCodTemplate(), pagSeguroRequest.getReferenceCode(), PaymentPresenter.this.pagSeguroRequest);

                    pSCheckoutListener.onFailure(pagSeguroResponse, mActivity);
                    PSWalletLog.v("PSWalletLib", "oneClickPayment: operationResultError " + response.getOperationResult().getMessage());

                } else {
                    //chamada transacional com sucesso
                    PSWalletLog.v("PSWalletLib", "paymentCheck: oneClickPayment: " + response.toString());
                    // Starts polling with a fresh retry count for this transaction code.
                    retryCheckApproveCard = 0;
                    paymentCheck(response.getTransactionCode());
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // Only the first error without an id is retried. After dnaFail is set, every error
                // goes straight to onFailure.
                if (dnaId == null && !dnaFail) {
                    dnaFail = true;
                    oneClickPayment(pagSeguroRequest, pSCheckoutListener);
                } else {
                    PSWalletLog.v("PSWalletLib", "oneClickPayment: onError " + e.getMessage());
                    PagSeguroResponse pagSeguroResponse = new PagSeguroResponse("", e.getMessage(),
                            "", new Date(), mainCard.getCodTemplate(), pagSeguroRequest.getReferenceCode(), PaymentPresenter.this.pagSeguroRequest);
                    pSCheckoutListener.onFailure(pagSeguroResponse, mActivity);
                }
            }

            @Override
            public void onFailed(Exception e, String errorCode) {
                // Same single-retry rule as onError, but the server's error code is kept in the
                // failure response.
                if (dnaId == null && !dnaFail) {
                    dnaFail = true;
                    oneClickPayment(pagSeguroRequest, pSCheckoutListener);
                } else {
                    PSWalletLog.v("PSWalletLib", "oneClickPayment: onFail " + e.getMessage());
                    PagSeguroResponse pagSeguroResponse = new PagSeguroResponse(errorCode, e.getMessage(), "",
                            new Date(), mainCard.getCodTemplate(), pagSeguroRequest.getReferenceCode(), PaymentPresenter.this.pagSeguroRequest);
                    pSCheckoutListener.onFailure(pagSeguroResponse, mActivity);
                }
            }
        });
    }

    /**
     * Asks for the status of a transaction and maps it to a listener call. Each WAITING_PAYMENT
     * result starts a new thread that sleeps and calls this method again, so polling repeats
     * through recursion until a final status, an error or the retry limit.
     */
    private void paymentCheck(final String transactionCode) {
        String token = DataStorageApp.getToken(mActivity);
        final PaymentCheckStatusVO checkStatus = new PaymentCheckStatusVO();
        checkStatus.setSellerVO(PSCheckoutWallet.getSeller());
        checkStatus.setTransactionCode(transactionCode);
        service.checkPaymentStatus(token, checkStatus, new Callback<PaymentCheckStatusResponseVO>() {
            @Override
            public void onSuccess(PaymentCheckStatusResponseVO response) {
                // Here the test is !isSuccess, unlike the isError test on the payment reply.
                if (response.getOperationResult() != null && !response.getOperationResult().isSuccess()) {
                    PSWalletLog.v("PSWalletLib", "paymentCheck: operationResultError " + response.getOperationResult().getMessage());
                    PagSeguroResponse pagSeguroResponse = new PagSeguroResponse(response.getErrorCode(), response.getMessage(),
                            "", new Date(), mainCard.getCodTemplate(), pagSeguroRequest.getReferenceCode(), PaymentPresenter.this.pagSeguroRequest);
                    pSCheckoutListener.onFailure(pagSeguroResponse, mActivity);
                } else {
                    PSWalletLog.v("PSWalletLib", "paymentCheck: onSuccessCheck: " + response.toString());
                    // The variable declared under AVAILABLE/APPROVED is in scope for the whole
                    // switch block, so the later cases assign it without declaring it again.
                    switch (response.getStatus()) {
                        case AVAILABLE:
                        case APPROVED:
                            // AVAILABLE and APPROVED both count as success, and the response is
                            // tagged "APPROVED" with the transaction code.
                            PagSeguroResponse pagSeguroResponse = new PagSeguroResponse("APPROVED", transactionCode, new Date(),
                                    mainCard.getCodTemplate(), pagSeguroRequest.getReferenceCode(), PaymentPresenter.this.pagSeguroRequest);

                            PSWalletLog.v("PSWalletLib", "Payment Status: APPROVED");
                            pSCheckoutListener.onSuccess(pagSeguroResponse, mActivity);
                            break;
                        case CANCELLED:
                            PSWalletLog.v("PSWalletLib", "Payment Status: CANCELLED");
                            pagSeguroResponse = new PagSeguroResponse("", "CANCELLED", transactionCode, new Date(),
                                    mainCard.getCodTemplate(), pagSeguroRequest.getReferenceCode(), PaymentPresenter.this.pagSeguroRequest);

                            pSCheckoutListener.onFailure(pagSeguroResponse, mActivity);
                            break;
                        // Example: a counter of 4 still retries and becomes 5. The next
                        // WAITING_PAYMENT sees 5 > 4 and reports a timeout failure.
                        case WAITING_PAYMENT:
                            PSWalletLog.v("PSWalletLib", "Payment Status: WAITING_PAYMENT");
                            if (retryCheckApproveCard <= MAX_RETRY_CHECK_PAYMENT_TRANSACTION) {
                                retryCheckApproveCard++;
                                (new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // An interrupt only cuts the wait short; the status
                                            // check below still runs.
                                            Thread.sleep(TIME_INTERVAL_REQUEST_CHECK_PAYMENT_TRANSACTION);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        paymentCheck(transactionCode);
                                    }
                                })).start();
                            } else {
                                PSWalletLog.v("PSWalletLib", "Request - Time out");
                                pagSeguroResponse = new PagSeguroResponse(response.getErrorCode(), response.getMessage(), transactionCode, new Date(),
                                        mainCard.getCodTemplate(), pagSeguroRequest.getReferenceCode(), PaymentPresenter.this.pagSeguroRequest);

                                pSCheckoutListener.onFailure(pagSeguroResponse, mActivity);
                            }
                            break;
                        // Any other status ends the flow here without a listener call.
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                PSWalletLog.v("PSWalletLib", "paymentCheck: onError " + e.getMessage());
                PagSeguroResponse pagSeguroResponse = new PagSeguroResponse("", e.getMessage(), transactionCode, new Date(),
                        mainCard.getCodTemplate(), pagSeguroRequest.getReferenceCode(), PaymentPresenter.this.pagSeguroRequest);
                pSCheckoutListener.onFailure(pagSeguroResponse, mActivity);
            }

            @Override
            public void onFailed(Exception e, String errorCode) {
                PSWalletLog.v("PSWalletLib", "paymentCheck: onFail " + e.getMessage());
                PagSeguroResponse pagSeguroResponse = new PagSeguroResponse(errorCode, e.getMessage(), transactionCode, new Date(),
                        mainCard.getCodTemplate(), pagSeguroRequest.getReferenceCode(), PaymentPresenter.this.pagSeguroRequest);
                pSCheckoutListener.onFailure(pagSeguroResponse, mActivity);
            }
        });
    }

    /**
     * Holds only the container id. pay() adds the invoice flag and the request.
     */
    private Bundle buildBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("pagSeguroContainer", mContainer);
        return bundle;
    }
}
