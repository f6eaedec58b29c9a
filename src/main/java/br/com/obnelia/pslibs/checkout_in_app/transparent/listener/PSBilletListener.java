/*
 * Billet flow callbacks: processing started, success with a payment response, or failure as an
 * Exception.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.listener;

import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PaymentResponseVO;

public interface PSBilletListener {
    void onProcessing();
    void onSuccess(PaymentResponseVO paymentResponseVO);
    void onFailure(Exception exception);
}
