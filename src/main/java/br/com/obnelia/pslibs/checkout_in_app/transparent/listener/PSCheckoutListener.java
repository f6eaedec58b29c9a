/*
 * Checkout callbacks where failure, like success, carries a PSCheckoutResponse holding status,
 * error code and message.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.listener;

import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSCheckoutResponse;

public interface PSCheckoutListener {
    void onProcessing();
    void onSuccess(PSCheckoutResponse psCheckoutResponse);
    void onFailure(PSCheckoutResponse psCheckoutResponse);
}
