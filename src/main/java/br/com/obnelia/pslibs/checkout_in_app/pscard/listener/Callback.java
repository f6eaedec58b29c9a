package br.com.obnelia.pslibs.checkout_in_app.pscard.listener;

/**
 * Generic result callback that separates success from two failure paths, onError and onFailed.
 */
public interface Callback <T> {
  void onSuccess(T response);

  void onError(Exception exception);

  void onFailed(Exception error);
}
