/*
 * Looks up address data for a postal code through the registration service and routes the outcome
 * to AddressView: the response object on success, the exception on error or failure.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.presenter.impl;

import br.com.obnelia.pslibs.checkout_in_app.register.listener.Callback;
import br.com.obnelia.pslibs.checkout_in_app.register.presenter.AddressPresenter;
import br.com.obnelia.pslibs.checkout_in_app.register.service.impl.RegisterServiceImpl;
import br.com.obnelia.pslibs.checkout_in_app.register.view.AddressView;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.PostalCodeResponseVO;

public class AddressPresenterImpl implements AddressPresenter {

    private AddressView view;
    private RegisterServiceImpl registerService;

    public AddressPresenterImpl(AddressView view) {
        this.view = view;
        registerService = new RegisterServiceImpl();
    }

    @Override
    public void searchPostalCode(String postalCode) {
        // Faz requisicao dos dados de endereco
        registerService.searchPostalCode(postalCode, new Callback<PostalCodeResponseVO>() {
            @Override
            public void onSuccess(PostalCodeResponseVO value) {
                view.onAddressSuccess(value);
            }

            @Override
            public void onError(Exception e) {
                view.onAddressError(e);
            }

            @Override
            public void onFailed(Exception e, String errorCode) {
                // The error code is dropped, so a coded failure reaches onAddressFailed with only
                // its exception, while a plain error goes to onAddressError.
                view.onAddressFailed(e);
            }
        });
    }

}
