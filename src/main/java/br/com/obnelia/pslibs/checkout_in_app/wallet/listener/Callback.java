package br.com.obnelia.pslibs.checkout_in_app.wallet.listener;

/**
 * ResponseListener calls onError for transport failures and onFailed for error responses, with
 * their error code or, when they carry none, the HTTP status code.
 */
public interface Callback<T> {
    void onError(Exception error);
    void onFailed(Exception exception, String codeReference);
    void onSuccess(T object);

}
