/*
 * Postal code lookup callbacks: a PostalCodeResponseVO on success, or a plain error string.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.listener;

import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.PostalCodeResponseVO;

public interface PSSearchAddressListener {
    void onSuccess(PostalCodeResponseVO postalCodeResponseVO);
    void onFailure(String error);

}
