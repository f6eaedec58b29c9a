package br.com.obnelia.pslibs.checkout_in_app.register.listener;

import br.com.obnelia.pslibs.checkout_in_app.register.util.ErrorUtils;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.BaseResponseVO;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Adapts a Retrofit callback to Callback: a success status goes to onSuccess, an error body with
 * a code to onFailed, and a thrown failure or any other error status to onError.
 */
public class ResponseListener<T> implements retrofit2.Callback<T> {

    private Callback<T> callback;

    public ResponseListener(Callback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            // The body is passed as is, so it may be null on a success without content.
            callback.onSuccess(response.body());
        } else {
            ErrorUtils<T> errorUtil = new ErrorUtils<>();
            BaseResponseVO baseResponseVO = errorUtil.parseError(response);
            // When the error body cannot be parsed or has no code, onError is invoked instead.
            if (baseResponseVO != null && baseResponseVO.getErrorCode() != null) {
                callback.onFailed(new Exception(baseResponseVO.getErrorCode() + ", " + baseResponseVO.getMessage()),
                        String.valueOf(baseResponseVO.getErrorCode()));
            } else {
                callback.onError(new Exception("Request failed with HTTP status " + response.code()));
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // The Throwable is wrapped so the callback always receives an Exception.
        callback.onError(new Exception(t));
    }
}
