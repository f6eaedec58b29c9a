/*
 * Result of an asynchronous call: value, plain error, or coded failure.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.listener;

public interface Callback<T> {
    void onSuccess(T value);
    void onError(Exception e);
    void onFailed(Exception e, String errorCode);
}
