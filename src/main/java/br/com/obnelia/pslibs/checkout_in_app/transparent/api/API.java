/*
 * Declares the Retrofit HTTP endpoints used by the checkout code. Each returns an RxJava 1
 * Observable that sends its request only when subscribed and emits the converted response body.
 * Every annotated path starts with a slash, so Retrofit resolves it against the host of the base
 * URL and drops any path the base URL carries. Card lookups send their data as query parameters,
 * while payment, status, device and installment calls post a serialized body.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.api;

import br.com.obnelia.pslibs.checkout_in_app.psessentials.dna.DnaServerRequest;
import br.com.obnelia.pslibs.checkout_in_app.psessentials.dna.DnaServerResponse;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.BaseDFResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.CardBrandResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.DFStartSessionResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.ModulusExponentVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSInstallmentRequest;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSInstallmentsResponse;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PaymentBilletVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PaymentCheckStatusResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PaymentCheckStatusVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PaymentRequestVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PaymentResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PaymentTransparentDefaultVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PostalCodeResponseVO;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface API {

    @POST("/one-click/payment/check")
    Observable<PaymentCheckStatusResponseVO> checkPaymentStatus(@Body PaymentCheckStatusVO requestVO);

    @POST("/createIdentifier")
    Observable<DnaServerResponse> createDeviceIdentifier(@Body DnaServerRequest request);

    /**
     * DF Begin.
     */
    @GET("/startsession")
    Observable<DFStartSessionResponseVO> startDFSession();

    /**
     * Retrofit omits any query parameter whose argument is null, so a null tk, owner or origin
     * produces a request without that key.
     */
    @GET("/df-fe/mvc/creditcard/v1/getPublicKey")
    Observable<ModulusExponentVO> modulusExponent(@Query("tk") String tk, @Query("owner") String owner, @Query("origin") String origin);

    /**
     * The card number is sent in the URL query string, not in a request body.
     */
    @GET("/df-fe/mvc/creditcard/v1/getBin")
    Observable<CardBrandResponseVO> cardBrand(@Query("creditCard") String creditCard, @Query("tk") String tk, @Query("owner") String owner, @Query("origin") String origin);

    @GET("/df-fe/mvc/creditcard/v1/token/getToken/durable")
    Observable<BaseDFResponseVO> dfTrasientTokenCheckout(@Query("tk") String tk, @Query("owner") String owner, @Query("cvv") String cvv, @Query("durableToken") String durableToken, @Query("origin") String origin);

    /**
     * The card value goes out under the hyphenated query name encrypted-cc. The Boolean
     * dateMandatory is written as true or false, or left out when null.
     */
    @GET("/df-fe/mvc/creditcard/v1/token/getDurable/cc")
    Observable<BaseDFResponseVO> dfDurableToken(@Query("tk") String tk, @Query("owner") String owner, @Query("brand") String brand, @Query("expMonth") String expMonth, @Query("expYear") String expYear, @Query("dateMandatory") Boolean dateMandatory, @Query("encrypted-cc") String creditCard, @Query("origin") String origin);
    /**
     * DF End.
     */

    @POST("/transparent-checkout")
    Observable<PaymentResponseVO> payGateway(@Body PaymentRequestVO requestVO);

    /**
     * payGateway, payDefault and generateBillet post to the same path and differ only in the body
     * type they serialize.
     */
    @POST("/transparent-checkout")
    Observable<PaymentResponseVO> payDefault(@Body PaymentTransparentDefaultVO requestVO);

    @POST("/transparent-checkout")
    Observable<PaymentResponseVO> generateBillet(@Body PaymentBilletVO requestVO);

    /**
     * The absolute URL passed in replaces the base URL. The raw ResponseBody is not converted, and
     * the subscriber must close it after reading.
     */
    @GET
    Observable<ResponseBody> downloadBillet(@Url String url);

    @GET("/registration/search/postalCode")
    Observable<PostalCodeResponseVO> searchPostalCode(@Query("postalCode") String postalCode);

    /**
     * The installment options come back as a converted PSInstallmentsResponse.
     */
    @POST("/installments")
    Observable<PSInstallmentsResponse> getInstallments(@Body PSInstallmentRequest requestVO);
}
