package br.com.obnelia.pslibs.checkout_in_app.register.util;

import br.com.obnelia.pslibs.checkout_in_app.wallet.api.Configuration;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.BaseResponseVO;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * Auxiliary class with some methods to parse Retrofit errors in fail calls
 */


public class ErrorUtils<T> {

    /**
     * This method parses the error body to a base VO when a retrofit call is not successfull
     * @param response the unsuccessful retrofit response
     * @return the parsed error, or an empty BaseResponseVO if parsing fails
     */
    public BaseResponseVO parseError(Response<T> response) {
        // Uses the shared Retrofit converter, so error bodies are decoded the same way as normal
        // responses.
        Converter<ResponseBody, BaseResponseVO> converter =
                Configuration.retrofit.responseBodyConverter(BaseResponseVO.class, new Annotation[0]);
        BaseResponseVO error;
        try {
            error = converter.convert(response.errorBody());
        } catch (IOException e) {
            // An IOException while reading or parsing yields an empty BaseResponseVO instead of
            // propagating.
            return new BaseResponseVO();
        }

        return error;
    }
}
