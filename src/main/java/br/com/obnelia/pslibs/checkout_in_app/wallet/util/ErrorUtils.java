/*
 * Turns the error body of a failed Retrofit response into a BaseResponseVO, using the converter
 * from the shared Configuration.retrofit.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.util;

import br.com.obnelia.pslibs.checkout_in_app.wallet.api.Configuration;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.BaseResponseVO;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtils<T> {

	public BaseResponseVO parseError(Response<T> response) {

		Converter<ResponseBody, BaseResponseVO> converter =
			Configuration.retrofit.responseBodyConverter(BaseResponseVO.class, new Annotation[0]);

		BaseResponseVO error;

		try {

			error = converter.convert(response.errorBody());

		} catch (IOException e) {

			// An IOException while converting gives an empty BaseResponseVO instead of throwing.
			error = new BaseResponseVO();

		}

		return error;
	}
}
