/*
 * Receives the outcome of a postal code lookup for the address screen: success with its response,
 * or failure or error carrying an exception.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.view;

import br.com.obnelia.pslibs.checkout_in_app.register.vo.PostalCodeResponseVO;

/**
 * Methods to update view from {@link br.com.obnelia.pslibs.checkout_in_app.register.view.screen.AddressScreen}
 */

public interface AddressView {

    void onAddressSuccess(PostalCodeResponseVO postalCodeResponseVO);

    void onAddressFailed(Exception e);

    void onAddressError(Exception e);

}
