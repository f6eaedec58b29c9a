/*
 * Two-outcome listener that carries no payload for either success or failure.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.listener;

public interface PSCardNoVerifiedListener {
    void onSuccess();
    void onFail();
}
