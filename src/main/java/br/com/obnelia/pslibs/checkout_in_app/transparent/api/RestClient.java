/*
 * Runs the in-app checkout requests over Retrofit and RxJava 1. The request methods are card
 * payment, installment lookup, billet creation and download, postal-code search and
 * device-identifier registration. Both card-payment entry points follow the same chain: start a
 * session, fetch an RSA modulus and exponent, encrypt the card number, resolve the card brand, and
 * obtain a durable token and then a transient token. The payment is then submitted and its status
 * is polled until it resolves or the retries run out. Network work runs on the io scheduler and
 * every listener callback runs on the Android main thread. The payment flow keeps its per-payment
 * state in instance fields: the session token and owner, the encrypted card, the seller, the
 * listener and the retry counter.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.api;

import br.com.obnelia.pslibs.checkout_in_app.wallet.api.Configuration;
import android.content.Context;
import android.util.Log;

import br.com.obnelia.pslibs.checkout_in_app.psessentials.dna.DnaManager;
import br.com.obnelia.pslibs.checkout_in_app.psessentials.dna.DnaServerRequest;
import br.com.obnelia.pslibs.checkout_in_app.psessentials.dna.DnaServerResponse;
import br.com.obnelia.pslibs.checkout_in_app.transparent.crypt.RSACrypt;
import br.com.obnelia.pslibs.checkout_in_app.transparent.exception.CheckStatusTimeoutException;
import br.com.obnelia.pslibs.checkout_in_app.transparent.exception.InvalidCardException;
import br.com.obnelia.pslibs.checkout_in_app.transparent.exception.PaymentCanceledException;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.NotifyProcess;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSBilletListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSCheckoutListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSDownloadBilletListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSInstallmentsListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.listener.PSSearchAddressListener;
import br.com.obnelia.pslibs.checkout_in_app.transparent.util.ErrorCode;
import br.com.obnelia.pslibs.checkout_in_app.transparent.util.ErrorUtils;
import br.com.obnelia.pslibs.checkout_in_app.transparent.util.FileUtil;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.AddressVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.BaseDFResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.CardBrandResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.CreditCard;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.CreditCardHolder;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.DFStartSessionResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.InstallmentVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.ItemVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.ModulusExponentVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSBilletRequest;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSCheckoutRequest;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSCheckoutResponse;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSInstallmentRequest;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSInstallmentsResponse;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSTransparentDefaultRequest;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PaymentBilletVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PaymentCheckStatusResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PaymentCheckStatusVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PaymentRequestVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PaymentResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PaymentTransparentDefaultVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PaymentVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PhoneVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PostalCodeResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.ResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.SellerVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.SenderVO;
import br.com.obnelia.pslibs.ui.utils.StringUtils;

import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RestClient {

    /**
     * Sent as the last argument of every call made through apiDf, in both payment chains and in
     * the installment lookup.
     */
    private final String ORIGIN = "pagseguro-checkout-wallet";
    /**
     * Upper bound for retryCheckApproveCard in retryCheckPayment; the comparison there is
     * inclusive.
     */
    private final int MAX_RETRY_CHECK_PAYMENT_TRANSACTION = 8;
    private static final String DEFAULT_MODE = "default";
    private static final String METHOD_CREDIT_CARD = "creditCard";
    private static final String CURRENCY = "BRL";
    private static final String METHOD_BILLET = "boleto";
    /**
     * Milliseconds waited before each status re-check.
     */
    private static final long TIME_INTERVAL_REQUEST_CHECK_PAYMENT_TRANSACTION = 3500;


    /**
     * Null until initApi runs. It serves session start, payment, status checks, installments,
     * billets, postal codes, device registration and billet download.
     */
    private API api;
    /**
     * Null until initApi runs. It serves the four card-tokenization steps: modulus and exponent,
     * card brand, durable token and transient token.
     */
    private API apiDf;
    /**
     * Number of status re-checks already scheduled for the current transaction; reset to 0 when a
     * payment response arrives.
     */
    private int retryCheckApproveCard = 0;
    /**
     * Receives the final outcome of a card payment; subscribe, subscribeCheck and handleError all
     * report through this field, so it must be set before a chain starts.
     */
    private PSCheckoutListener psCheckoutListener;
    /**
     * Access id from the session start, read by every later apiDf step of a payment chain.
     */
    private String owner;
    /**
     * Session token from the session start, paired with owner on each apiDf call of a payment
     * chain.
     */
    private String token;
    /**
     * RSA-encrypted card number written by generateCrypt and read by the durable-token step that
     * follows it.
     */
    private String ccCrypt;
    /**
     * Seller used by the gateway payment request and by every status check in checkPayment.
     */
    private SellerVO sellerVO;



    /**
     * Leaves both API fields null, so initApi has to be called before any request method or the
     * first API call throws a NullPointerException.
     */
    public RestClient() {
    }

    /**
     * Returns this so construction and setup can be chained, as in new RestClient().initApi().
     */
    public RestClient initApi() {
        api = Configuration.getApi();
        apiDf = Configuration.getApiDF();
        return this;
    }


    /**
     * Stores the listener and seller in fields first, because the subscribers and checkPayment
     * read them from there rather than from parameters.
     */
    public void payGateway(String hashDna, SellerVO sellerVO,  PSCheckoutRequest checkoutRequest, PSCheckoutListener psCheckoutListener) {
        this.psCheckoutListener = psCheckoutListener;
        this.sellerVO = sellerVO;

        processPay(checkoutRequest, hashDna);
    }


    /**
     * Sets the fields processPayDefault depends on: it reports through psCheckoutListener, and
     * later status checks read the sellerVO field, so calling processPayDefault directly skips
     * this setup.
     */
    public void payDefault(String hashDna, SellerVO sellerVO, PSTransparentDefaultRequest psTransparentDefaultRequest, PSCheckoutListener psCheckoutListener) {
        this.psCheckoutListener = psCheckoutListener;
        this.sellerVO = sellerVO;
        processPayDefault(hashDna, sellerVO, psTransparentDefaultRequest);
    }


    /**
     * notifyProcess runs on the main thread, as the other calls' results do. On any error it
     * receives null instead of an id, and callers must handle that.
     */
    public void getDNA(Context context, String dna, final NotifyProcess notifyProcess) {
        // The request is built from the device context, and its id is then overwritten with the
        // caller's value before it is sent.
        DnaServerRequest dnaServerRequest = DnaManager.getDnaServerRequest(context);
        dnaServerRequest.setId(dna);
        dnaServerRequest.setVersionLib("checkout-in-app:0.0.5");
        // Registration runs on the io scheduler. Only the id from onNext is forwarded, and
        // onCompleted adds nothing.
        api.createDeviceIdentifier(dnaServerRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<DnaServerResponse>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                notifyProcess.notifyProcess(null);
            }

            @Override
            public void onNext(DnaServerResponse dnaServerResponse) {
                // The id the server returned, not the one sent, is what the caller receives.
                notifyProcess.notifyProcess(dnaServerResponse.getId());
            }
        });
    }


    /**
     * Every request value is copied into a local up front so the anonymous Func1 steps below can
     * capture them as effectively final variables.
     */
    private void processPay(PSCheckoutRequest checkoutRequest, String dnaToken) {
        String creditCardNumber = checkoutRequest.getCreditCard();
        String expMonth = checkoutRequest.getExpMonth();
        String expYear = checkoutRequest.getExpYear();
        String cvv = checkoutRequest.getCvv();
        Double amountPayment = checkoutRequest.getAmountPayment();
        String descriptionPayment = checkoutRequest.getDescriptionPayment();
        int installments = checkoutRequest.getInstallments();
        String quantity = checkoutRequest.getQuantity();


        // Each flatMap starts only after the previous request emits, so the tokenization steps run
        // strictly in order. An exception thrown inside any step skips the rest and reaches
        // subscribe().onError.
        api.startDFSession()
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<DFStartSessionResponseVO, Observable<ModulusExponentVO>>() {
                    @Override
                    public Observable<ModulusExponentVO> call(DFStartSessionResponseVO dfStartSessionResponseVO) {
                        // Kept in fields rather than locals because all the later steps of the
                        // chain need both values.
                        token = dfStartSessionResponseVO.getDfToken();
                        owner = dfStartSessionResponseVO.getAccessID();
                        return apiDf.modulusExponent(token, owner, ORIGIN);
                    }
                })
                .flatMap(new Func1<ModulusExponentVO, Observable<CardBrandResponseVO>>() {
                    @Override
                    public Observable<CardBrandResponseVO> call(ModulusExponentVO modulusExponentVO) {
                        // Must run before the durable-token step, which sends ccCrypt. The plain
                        // number is still sent to the brand lookup right after.
                        generateCrypt(creditCardNumber, modulusExponentVO.getModulus(), modulusExponentVO.getExponent());
                        return apiDf.cardBrand(creditCardNumber, token, owner, ORIGIN);
                    }
                })
                .flatMap(new Func1<CardBrandResponseVO, Observable<BaseDFResponseVO>>() {
                    @Override
                    public Observable<BaseDFResponseVO> call(CardBrandResponseVO cardBrandResponseVO) {
                        // validateBrand throws InvalidCardException when no brand comes back, and
                        // RxJava routes that to onError, where handleError maps it to
                        // FAILURE_CARD_BRAND.
                        String brand = validateBrand(cardBrandResponseVO);

                        // A two-character year gets the prefix "20" to make four characters; any
                        // other length is passed through unchanged.
                        String ep = expYear.length() == 2 ? "20" + expYear : expYear;

                        return apiDf.dfDurableToken(token, owner, brand, expMonth, ep, true, ccCrypt, ORIGIN);
                    }
                })
                .flatMap(new Func1<BaseDFResponseVO, Observable<BaseDFResponseVO>>() {
                    @Override
                    public Observable<BaseDFResponseVO> call(BaseDFResponseVO dfResponseVO) {
                        // The CVV and the durable token from the previous step are exchanged for a
                        // transient token.
                        return apiDf.dfTrasientTokenCheckout(token, owner, cvv, dfResponseVO.getDurableToken(), ORIGIN);
                    }
                })
                .flatMap(new Func1<BaseDFResponseVO, Observable<PaymentResponseVO>>() {
                    @Override
                    public Observable<PaymentResponseVO> call(BaseDFResponseVO baseDFResponseVO) {
                        String transientToken = baseDFResponseVO.getTransientToken();
                        // The gateway request carries the transient token and the DNA hash; the
                        // card number, CVV and expiry are not part of it.
                        PaymentRequestVO paymentRequestVO = new PaymentRequestVO(transientToken, sellerVO, amountPayment, descriptionPayment, installments, dnaToken, quantity );
                        return api.payGateway(paymentRequestVO);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscribe());
    }


    /**
     * Each call makes a fresh request and a fresh subscriber, so every poll is independent and
     * only the retry counter carries across polls.
     */
    private void checkPayment(String transactionCode) {
        PaymentCheckStatusVO paymentCheckStatusVO = new PaymentCheckStatusVO();
        paymentCheckStatusVO.setTransactionCode(transactionCode);
        paymentCheckStatusVO.setSellerVO(sellerVO);
        api.checkPaymentStatus(paymentCheckStatusVO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscribeCheck(transactionCode));
    }

    /**
     * Shared by payGateway and payDefault: a successful payment response hands its code to the
     * status poll, and any failure in the chain goes to handleError.
     */
    private Subscriber subscribe() {
        return new Subscriber<PaymentResponseVO>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                handleError(e);
            }

            @Override
            public void onNext(PaymentResponseVO paymentResponseVO) {
                Log.i("SUCCESS", "TRANSACTION CODE: " + paymentResponseVO.getCode());
                // The counter is reset before the first status check so each transaction gets the
                // full retry budget, whatever an earlier payment used.
                retryCheckApproveCard = 0;
                checkPayment(paymentResponseVO.getCode());
            }
        };
    }

    /**
     * transactionId is captured so the success response and each scheduled retry refer to the same
     * transaction.
     */
    private Subscriber subscribeCheck(final String transactionId) {
        return new Subscriber<PaymentCheckStatusResponseVO>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {
                handleError(e);
            }

            @Override
            public void onNext(PaymentCheckStatusResponseVO paymentCheckStatusResponseVO) {
                switch (paymentCheckStatusResponseVO.getStatus()) {
                    // APPROVED and AVAILABLE are both reported as success, with the transaction id
                    // as the response code.
                    case APPROVED:
                    case AVAILABLE:
                        psCheckoutListener.onSuccess(new PSCheckoutResponse(PSCheckoutResponse.Status.SUCCESS, transactionId, "Pagamento Aprovado"));
                        break;
                    case CANCELLED:
                        // Sent through handleError so a cancellation takes the same failure path,
                        // mapped to CANCELED_PAYMENT.
                        handleError(new PaymentCanceledException());
                        break;
                    case WAITING_PAYMENT:
                        // A pending payment schedules another check rather than reporting anything
                        // to the listener.
                        retryCheckPayment(transactionId);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * The counter starts at 0 and retries while it is at most 8. That gives 9 retries, 10 status
     * checks in total, with 3500 ms waits adding up to about 31.5 s before
     * CheckStatusTimeoutException.
     */
    private void retryCheckPayment(final String transactionId) {
        // Worked case: when the counter holds 8, the test passes, the counter becomes 9 and one
        // more check is scheduled. When that check is still pending, 9 fails the test and the
        // timeout is reported.
        if (retryCheckApproveCard <= MAX_RETRY_CHECK_PAYMENT_TRANSACTION) {
            retryCheckApproveCard++;
            // The timer emits once after the delay. It is observed on the main thread, and
            // checkPayment then moves its own request to the io scheduler.
            Observable.timer(TIME_INTERVAL_REQUEST_CHECK_PAYMENT_TRANSACTION, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long tick) {
                            checkPayment(transactionId);
                        }
                    });
        } else
            handleError(new CheckStatusTimeoutException());
    }



    /**
     * Every failure becomes a FAIL response on psCheckoutListener. The instanceof checks run in
     * order and anything unmatched is UNKNOWN_ERROR, so a new exception type needs its own branch
     * to get a specific code.
     */
    private void handleError(Throwable e) {
        if (e instanceof UnknownHostException)
            psCheckoutListener.onFailure(new PSCheckoutResponse(PSCheckoutResponse.Status.FAIL, ErrorCode.NETWORK_ERROR.getCode(), ErrorCode.NETWORK_ERROR.getMessage()));
        else if (e instanceof PaymentCanceledException)
            psCheckoutListener.onFailure(new PSCheckoutResponse(PSCheckoutResponse.Status.FAIL, ErrorCode.CANCELED_PAYMENT.getCode(), ErrorCode.CANCELED_PAYMENT.getMessage()));
        else if (e instanceof CheckStatusTimeoutException)
            psCheckoutListener.onFailure(new PSCheckoutResponse(PSCheckoutResponse.Status.FAIL, ErrorCode.TIMEOUT_ERRROR.getCode(), ErrorCode.TIMEOUT_ERRROR.getMessage()));
        else if (e instanceof InvalidCardException)
            psCheckoutListener.onFailure(new PSCheckoutResponse(PSCheckoutResponse.Status.FAIL, ErrorCode.FAILURE_CARD_BRAND.getCode(), ErrorCode.FAILURE_CARD_BRAND.getMessage()));
        else if (e instanceof HttpException) {
            // For HTTP errors the server's error body is used instead of a fixed code, so the
            // listener receives whatever code and message the backend sent.
            ResponseBody responseBody = ((HttpException)e).response().errorBody();
            // ErrorUtils turns the raw error body into a ResponseVO whose code and message are
            // copied into the failure response.
            ResponseVO erro = new ErrorUtils<ResponseVO>().parseError(responseBody);
            psCheckoutListener.onFailure(new PSCheckoutResponse(PSCheckoutResponse.Status.FAIL, erro.getErrorCode(), erro.getMessage()));
        } else
            psCheckoutListener.onFailure(new PSCheckoutResponse(PSCheckoutResponse.Status.FAIL, ErrorCode.UNKNOWN_ERROR.getCode(), ErrorCode.UNKNOWN_ERROR.getMessage()));
    }

    /**
     * Encrypts the card number with the modulus and exponent from the session and leaves the
     * result in ccCrypt instead of returning it.
     */
    private void generateCrypt(String creditCardNumber, String modulus, String exponent) {
        RSACrypt rsaCrypt = new RSACrypt();
        this.ccCrypt = rsaCrypt.encript(creditCardNumber, modulus, exponent);
    }

    /**
     * Runs inside a flatMap, so the exception becomes the stream's onError rather than propagating
     * to the caller of the public method.
     */
    private String validateBrand(CardBrandResponseVO cardBrandResponseVO) {
        if (cardBrandResponseVO == null || cardBrandResponseVO.getBin() == null || cardBrandResponseVO.getBin().getBrand() == null) {
            throw new InvalidCardException();
        } else {
            // Only the brand name is used downstream, as the durable-token brand or the
            // installment request's card brand.
            String brand = cardBrandResponseVO.getBin().getBrand().getName();
            return brand;
        }
    }


    /**
     * Opens its own session and keeps the token and access id in locals, so it neither reads nor
     * changes the payment fields. The card number is sent for brand lookup without encryption.
     */
    public void getInstallments(final String cardnumber, final PSInstallmentRequest psInstallmentRequest, final PSInstallmentsListener psInstallmentsListener) {

        api.startDFSession()
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<DFStartSessionResponseVO, Observable<CardBrandResponseVO>>() {
                    @Override
                    public Observable<CardBrandResponseVO> call(DFStartSessionResponseVO dfStartSessionResponseVO) {
                        String dfToken = dfStartSessionResponseVO.getDfToken();
                        String accessId = dfStartSessionResponseVO.getAccessID();
                        return apiDf.cardBrand(cardnumber, dfToken, accessId, ORIGIN);
                    }
                })
                .flatMap(new Func1<CardBrandResponseVO, Observable<PSInstallmentsResponse>>() {
                    @Override
                    public Observable<PSInstallmentsResponse> call(CardBrandResponseVO cardBrandResponseVO) {

                        String brand = validateBrand(cardBrandResponseVO);

                        // Mutates the caller's request object, which then carries the resolved
                        // brand after this call.
                        psInstallmentRequest.setCardBrand(brand);

                        return api.getInstallments(psInstallmentRequest);

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PSInstallmentsResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the throwable's message is passed on, so a missing brand arrives as
                        // InvalidCardException's message rather than as an error code.
                        psInstallmentsListener.onFailure(e.getMessage());
                    }

                    @Override
                    public void onNext(PSInstallmentsResponse psInstallmentsResponse) {
                        psInstallmentsListener.onSuccess(psInstallmentsResponse);

                    }
                });
    }


    /**
     * Builds the whole billet payload synchronously and sends it in one request; no session or
     * card tokenization is involved.
     */
    public void generateBooklet(String dnaHash, SellerVO sellerVO, PSBilletRequest psBilletRequest, PSBilletListener psBookletListener){
        PhoneVO phoneVO = new PhoneVO(psBilletRequest.getAreaCode(), psBilletRequest.getPhoneNumber());
        // The phone is built first because the sender embeds it; the document type is the fixed
        // string "CPF".
        SenderVO senderVO = new SenderVO(psBilletRequest.getEmail(), psBilletRequest.getName(), phoneVO, "CPF", psBilletRequest.getDocumentNumber());

        AddressVO addressVO = new AddressVO.AddressBuilder()
                .country(psBilletRequest.getCountry())
                .state(psBilletRequest.getState())
                .city(psBilletRequest.getCity())
                .postalCode(psBilletRequest.getPostalCode())
                .district(psBilletRequest.getDistrict())
                .street(psBilletRequest.getStreet())
                .number(psBilletRequest.getAddressNumber())
                .complement(psBilletRequest.getAddressComplement())
                .build();


        // Quantity goes through String.valueOf into the item, and extraAmount is passed as given,
        // unlike the card path, which substitutes "0.00" when it is empty.
        PaymentVO paymentVO = new PaymentVO.PaymentBuilder()
                .notificationURL(psBilletRequest.getNottificationUrl())
                .items(new ItemVO(psBilletRequest.getAmount(), psBilletRequest.getDescriptionPayment(), String.valueOf(psBilletRequest.getQuantity())))
                .sender(senderVO).shipping(addressVO)
                .currency(CURRENCY)
                .method(METHOD_BILLET)
                .mode(DEFAULT_MODE)
                .extraAmount(psBilletRequest.getExtraAmount())
                .build();

        PaymentBilletVO paymentBilletVO = new PaymentBilletVO.PaymentBilletBuilder()
                .seller(sellerVO)
                .hashDna(dnaHash)
                .payment(paymentVO)
                .build();

        // The result is delivered through subscribeBillet's listener, not psCheckoutListener.
        api.generateBillet(paymentBilletVO).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscribeBillet(psBookletListener));
    }


    /**
     * Any error is wrapped in a new Exception before reaching the listener, so callers read the
     * cause for the original throwable.
     */
    private Subscriber subscribeBillet(final PSBilletListener psBookletListener) {
        return new Subscriber<PaymentResponseVO>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {
                psBookletListener.onFailure(new Exception(e));
            }

            @Override
            public void onNext(PaymentResponseVO paymentResponseVO) {
                psBookletListener.onSuccess(paymentResponseVO);
            }
        };
    }

    /**
     * The postal code is passed through as given. A failure delivers only the throwable's message,
     * and success delivers the parsed response.
     */
    public void searchPostalCode(String postalCode, final PSSearchAddressListener psSearchAddressListener) {
        api.searchPostalCode(postalCode).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostalCodeResponseVO>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        psSearchAddressListener.onFailure(e.getMessage());
                    }

                    @Override
                    public void onNext(PostalCodeResponseVO postalCodeResponseVO) {
                        psSearchAddressListener.onSuccess(postalCodeResponseVO);
                    }
                });
    }

    /**
     * Differs from processPay only in the final request: it builds a full payment payload with
     * sender, address and installments. It reuses the token, owner and ccCrypt fields and ends in
     * subscribe(), so it gets the same status polling.
     */
    public void processPayDefault(String dnaToken, SellerVO sellerVO, final PSTransparentDefaultRequest psTransparentDefaultRequest) {
        String creditCardNumber = psTransparentDefaultRequest.getCreditCard();
        final String expYear = psTransparentDefaultRequest.getExpYear();
        final InstallmentVO installmentVO = psTransparentDefaultRequest.getInstallments();
        // Address, phone and sender are built before the chain starts, so malformed input in those
        // builders throws to the caller here instead of reaching onError.
        final AddressVO addressVO = getAddress(psTransparentDefaultRequest);
        final PhoneVO phoneVO = getPhone(psTransparentDefaultRequest);
        final SenderVO senderVO = getSender(psTransparentDefaultRequest, phoneVO);


        api.startDFSession()
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<DFStartSessionResponseVO, Observable<ModulusExponentVO>>() {
                    @Override
                    public Observable<ModulusExponentVO> call(DFStartSessionResponseVO dfStartSessionResponseVO) {
                        token = dfStartSessionResponseVO.getDfToken();
                        owner = dfStartSessionResponseVO.getAccessID();
                        return apiDf.modulusExponent(token, owner, ORIGIN);
                    }
                })
                .flatMap(new Func1<ModulusExponentVO, Observable<CardBrandResponseVO>>() {
                    @Override
                    public Observable<CardBrandResponseVO> call(ModulusExponentVO modulusExponentVO) {
                        generateCrypt(creditCardNumber, modulusExponentVO.getModulus(), modulusExponentVO.getExponent());
                        return apiDf.cardBrand(creditCardNumber, token, owner, ORIGIN);
                    }
                })
                .flatMap(new Func1<CardBrandResponseVO, Observable<BaseDFResponseVO>>() {
                    @Override
                    public Observable<BaseDFResponseVO> call(CardBrandResponseVO cardBrandResponseVO) {
                        String brand = validateBrand(cardBrandResponseVO);

                        // Same year widening as processPay: two characters get "20" prepended and
                        // longer values pass unchanged.
                        String ep = expYear.length() == 2 ? "20" + expYear : expYear;

                        return apiDf.dfDurableToken(token, owner, brand, psTransparentDefaultRequest.getExpMonth(), ep, true, ccCrypt, ORIGIN);
                    }
                })
                .flatMap(new Func1<BaseDFResponseVO, Observable<BaseDFResponseVO>>() {
                    @Override
                    public Observable<BaseDFResponseVO> call(BaseDFResponseVO dfResponseVO) {
                        return apiDf.dfTrasientTokenCheckout(token, owner, psTransparentDefaultRequest.getCvv(), dfResponseVO.getDurableToken(), ORIGIN);
                    }
                })
                .flatMap(new Func1<BaseDFResponseVO, Observable<PaymentResponseVO>>() {
                    @Override
                    public Observable<PaymentResponseVO> call(BaseDFResponseVO baseDFResponseVO) {
                        // Uses the sellerVO parameter for this request, while the follow-up status
                        // checks use the field that payDefault set.
                        PaymentTransparentDefaultVO paymentTransparentDefaultVO = new PaymentTransparentDefaultVO.PaymentTransparentDefaultBuilder()
                                .seller(sellerVO)
                                .hashDna(dnaToken)
                                .payment(getPaymentData(baseDFResponseVO.getTransientToken(), psTransparentDefaultRequest, senderVO, phoneVO, addressVO, installmentVO))
                                .build();

                        // The response goes to the same subscriber as the gateway path, so its
                        // code starts the status poll.
                        return api.payDefault(paymentTransparentDefaultVO);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscribe());
    }

    /**
     * Copies the same address fields as the billet path; the result serves as both shipping and
     * card-holder billing address.
     */
    private AddressVO getAddress(PSTransparentDefaultRequest psTransparentDefaultRequest) {
        return  new AddressVO.AddressBuilder()
                .country(psTransparentDefaultRequest.getCountry())
                .state(psTransparentDefaultRequest.getState())
                .city(psTransparentDefaultRequest.getCity())
                .postalCode(psTransparentDefaultRequest.getPostalCode())
                .district(psTransparentDefaultRequest.getDistrict())
                .street(psTransparentDefaultRequest.getStreet())
                .number(psTransparentDefaultRequest.getAddressNumber())
                .complement(psTransparentDefaultRequest.getAddressComplement())
                .build();
    }

    /**
     * The sender reuses the phone built by getPhone, and the document type is fixed to "CPF".
     */
    private SenderVO getSender(PSTransparentDefaultRequest psTransparentDefaultRequest, PhoneVO phoneVO) {
        return new SenderVO(psTransparentDefaultRequest.getEmail(), psTransparentDefaultRequest.getName(), phoneVO, "CPF",
                psTransparentDefaultRequest.getDocumentNumber());
    }

    private PhoneVO getPhone(PSTransparentDefaultRequest psTransparentDefaultRequest) {
        return new PhoneVO(psTransparentDefaultRequest.getAreaCode(), psTransparentDefaultRequest.getPhoneNumber());
    }

    /**
     * Combines the transient token with holder data. When no installment plan was chosen, a single
     * payment of the total is built in its place.
     */
    private CreditCard getCreditCardData(String uuidToken, PSTransparentDefaultRequest psTransparentDefaultRequest, PhoneVO phoneVO, AddressVO addressVO, InstallmentVO installmentVO) {
        CreditCardHolder creditCardHolder = new CreditCardHolder(psTransparentDefaultRequest.getCreditCardName(), psTransparentDefaultRequest.getBirthDate(),
                phoneVO, "CPF", psTransparentDefaultRequest.getDocumentNumber());

        if (installmentVO == null) {
            installmentVO = new InstallmentVO();
            // A comma is swapped for a dot before parsing, so "12,50" becomes 12.5. A value that
            // still will not parse throws inside the flatMap and is reported as UNKNOWN_ERROR.
            installmentVO.setAmount(Double.parseDouble(psTransparentDefaultRequest.getTotalValue().replace(",", ".")));
            installmentVO.setQuantity(1);
        }

        return new CreditCard(uuidToken, installmentVO.getQuantity(), installmentVO.getAmount(), creditCardHolder, addressVO);
    }

    /**
     * Assembles the credit-card payment: the item amount gets the same comma-to-dot parsing, so
     * "10,00" becomes 10.0. extraAmount falls back to "0.00" when isNotEmpty returns false.
     */
    private PaymentVO getPaymentData(String uuidToken, PSTransparentDefaultRequest psTransparentDefaultRequest, SenderVO senderVO, PhoneVO phoneVO, AddressVO addressVO, InstallmentVO installmentVO) {
        return new PaymentVO.PaymentBuilder()
                .notificationURL(psTransparentDefaultRequest.getNottificationUrl())
                .items(new ItemVO(Double.parseDouble(psTransparentDefaultRequest.getAmount().replace(",", ".")), psTransparentDefaultRequest.getDescriptionPayment(), String.valueOf(psTransparentDefaultRequest.getQuantity())))
                .sender(senderVO).shipping(addressVO)
                .currency(CURRENCY)
                .method(METHOD_CREDIT_CARD)
                .mode(DEFAULT_MODE)
                .extraAmount(StringUtils.isNotEmpty(psTransparentDefaultRequest.getExtraAmount()) ? psTransparentDefaultRequest.getExtraAmount() : "0.00")
                .creditCard(getCreditCardData(uuidToken, psTransparentDefaultRequest, phoneVO, addressVO, installmentVO))
                .build();
    }

    /**
     * Downloads the file at billetUrl. The body is observed on the main thread, so file creation
     * and writing happen on that thread.
     */
    public void downloadBillet(String billetUrl, final String fileName, final PSDownloadBilletListener callback){
        api.downloadBillet(billetUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailure(new Exception(e));
                    }

                    @Override
                    public void onNext(ResponseBody response) {
                        // The file is created first; writeFile then copies the body's byte stream
                        // into it, and its return value is what onSuccess receives.
                        FileUtil.createFile(fileName);
                        callback.onSuccess(FileUtil.writeFile(response.byteStream(), fileName));
                    }
                });
    }

}
