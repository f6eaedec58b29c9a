/*
 * Declares the wallet web service calls as a Retrofit interface; WalletLibApp.getApi obtains its
 * implementation through Configuration. Each method returns a Call that does nothing until the
 * caller executes or enqueues it. Session-bound calls send the token as a "token" query parameter
 * and the payload as a JSON body. Because every path starts with "/", Retrofit resolves it against
 * the host of the base URL and drops any path the base URL carries.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.api;

import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.CardsOneClickResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.CardsOneClickVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.Credentials;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PSCheckoutRequest;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PaymentCheckStatusResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PaymentCheckStatusVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PaymentOneClickResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PlatformDataResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.RemoveCardVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.RestResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.SetupVO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface WalletApi {

    /**
     * Shared prefix for the forgot-password and login paths, so both are built from one constant.
     */
    String AUTHENTICATION = "/authentication";

    /**
     * A GET request with the email in the query string; it sends no body.
     */
    @GET(AUTHENTICATION + "/forgot")
    Call<RestResponseVO> forgotLogin(@Query("email") String email);

    @POST(AUTHENTICATION + "/authorize/oauth2")
    Call<Credentials> login(@Body SetupVO setupVO);

    @POST("/registration/platformData")
    Call<PlatformDataResponseVO> platformData(@Body SetupVO setupVO);

    /**
     * Returns the user's saved cards. The card-list response carries an operation result that
     * callers check for errors.
     */
    @POST("/one-click/wallet/app")
    Call<CardsOneClickResponseVO> cardsOneClick(@Query("token") String pToken, @Body CardsOneClickVO cardsOneClickVO);

    @POST("/one-click/payment")
    Call<PaymentOneClickResponseVO> oneClickPayment(@Query("token") String pToken, @Body PSCheckoutRequest paymentOneClickVO);

    /**
     * Call<Void> discards the response body, so the caller sees only whether the HTTP call
     * succeeded.
     */
    @POST("/one-click/creditcard/removeCreditCard")
    Call<Void> removeCard(@Query("token") String pToken, @Body RemoveCardVO removeCardVO);

    @POST("/one-click/payment/check")
    Call<PaymentCheckStatusResponseVO> checkPaymentStatus(@Query("token") String pToken, @Body PaymentCheckStatusVO paymentCheckStatusVO);

}
