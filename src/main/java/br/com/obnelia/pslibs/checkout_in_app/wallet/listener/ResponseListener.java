/*
 * Adapts Retrofit's callback to the library's Callback. Successful HTTP responses pass their body
 * to onSuccess. Unsuccessful ones are parsed by ErrorUtils into a BaseResponseVO and reported
 * through onFailed with a code reference. Transport-level failures go to onError.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.listener;

import br.com.obnelia.pslibs.checkout_in_app.wallet.util.ErrorUtils;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.BaseResponseVO;

import retrofit2.Call;
import retrofit2.Response;

public class ResponseListener<T> implements retrofit2.Callback<T> {

    /**
     * Every outcome is forwarded to this listener, which is fixed at construction.
     */
    private br.com.obnelia.pslibs.checkout_in_app.wallet.listener.Callback<T> callback;

    public ResponseListener(br.com.obnelia.pslibs.checkout_in_app.wallet.listener.Callback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            callback.onSuccess(response.body());
        } else {
            // The error body is parsed only on the unsuccessful branch; its error code and message
            // shape both the exception text and the code reference.
            BaseResponseVO psWalletError = new ErrorUtils<T>().parseError(response);
            // If the parsed error has no error code, onFailed receives the HTTP status code instead.
            if (response != null && psWalletError.getErrorCode() != null) {

                // For example, error code 42 with the message "Invalid" gives the text "42,
                // Invalid", and the code reference "42".
                String description = psWalletError.getErrorCode() + ", " + psWalletError.getMessage();
                callback.onFailed(new Exception(description), String.valueOf(psWalletError.getErrorCode()));
            } else {
                // Here the exception holds only the parsed message, and the code reference is the
                // HTTP status, for example "500".
                callback.onFailed(new Exception(psWalletError.getMessage()), String.valueOf(response.code()));
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Retrofit hands over a Throwable, but Callback.onError takes an Exception, so t is
        // wrapped as the cause.
        callback.onError(new Exception(t));
    }
}
