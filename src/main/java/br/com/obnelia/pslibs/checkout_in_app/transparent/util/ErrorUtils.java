/*
 * Turns an error HTTP response body into a ResponseVO, using the converter registered on the
 * shared Configuration.retrofit instance.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.util;

import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.ResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.api.Configuration;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class ErrorUtils<T> {

    public ResponseVO parseError(ResponseBody response) {
        Converter<ResponseBody, ResponseVO> converter =
                Configuration.retrofit.responseBodyConverter(ResponseVO.class, new Annotation[0]);

        ResponseVO error;
        try {
            error = converter.convert(response);
        } catch (IOException e) {
            // A body that cannot be read or parsed yields an empty ResponseVO, so callers receive
            // an object instead of an exception.
            error = new ResponseVO();
        }

        return error;
    }

}
