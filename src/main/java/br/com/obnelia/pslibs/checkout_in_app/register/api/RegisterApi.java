/*
 * Declares the registration endpoints as Retrofit calls: three validation checks, account creation
 * from a request body, and a postal-code lookup. Each returns a Call that the caller must run.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.api;

import br.com.obnelia.pslibs.checkout_in_app.register.vo.BaseResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.CreateResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.DocumentValidationResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.PostalCodeResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterRequestVO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RegisterApi {

    /**
     * Interface fields are implicitly static final, and annotation values must be constants. Each
     * path starts with a slash, so Retrofit resolves it from the host root of the base URL.
     */
    String BASE_PATH        = "/registration";
    String VALIDATION_PATH  = BASE_PATH + "/validate";
    String SEARCH_PATH      = BASE_PATH + "/search";

    /**
     * For example, VALIDATION_PATH plus "/document" gives "/registration/validate/document".
     */
    @GET(value = VALIDATION_PATH + "/document")
    Call<DocumentValidationResponseVO> validateDocument(@Query("document") String document);

    /**
     * The password goes as a form field in the POST body, not in the query string like the other
     * checks.
     */
    @FormUrlEncoded
    @POST(value = VALIDATION_PATH + "/password")
    Call<BaseResponseVO> validatePassword(@Field("password") String password);

    @GET(value = VALIDATION_PATH + "/email")
    Call<BaseResponseVO> validateEmail(@Query("email") String email);

    @POST(value = BASE_PATH + "/create")
    Call<CreateResponseVO> register(@Body RegisterRequestVO registerRequestVO);

    @GET(value = SEARCH_PATH + "/postalCode")
    Call<PostalCodeResponseVO> searchPostalCode(@Query("postalCode") String postalCode);
}
