/*
 * Installment lookup callbacks: a PSInstallmentsResponse on success, or a plain error string.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.listener;

import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PSInstallmentsResponse;

public interface PSInstallmentsListener {
    void onSuccess(PSInstallmentsResponse psInstallmentsResponse);
    void onFailure(String error);

}
