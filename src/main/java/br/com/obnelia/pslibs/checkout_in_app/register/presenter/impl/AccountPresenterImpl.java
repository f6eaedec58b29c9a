/*
 * Sends an email address to the registration service for validation and forwards each of the three
 * callback outcomes to the matching AccountView method. The view must therefore handle success,
 * error and a failure that carries an error code.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.presenter.impl;

import br.com.obnelia.pslibs.checkout_in_app.register.listener.Callback;
import br.com.obnelia.pslibs.checkout_in_app.register.presenter.AccountPresenter;
import br.com.obnelia.pslibs.checkout_in_app.register.service.impl.RegisterServiceImpl;
import br.com.obnelia.pslibs.checkout_in_app.register.view.AccountView;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.BaseResponseVO;

public class AccountPresenterImpl implements AccountPresenter {

    private AccountView view;
    private RegisterServiceImpl registerService;

    public AccountPresenterImpl(AccountView view) {
        this.view = view;
        registerService = new RegisterServiceImpl();
    }

    @Override
    public void validateMailOnServer(String mail) {
        registerService.validateEmail(mail, new Callback<BaseResponseVO>() {
            @Override
            public void onSuccess(BaseResponseVO value) {
                view.onValidateMailSuccess(value);
            }

            @Override
            public void onError(Exception e) {
                view.onValidateMailError(e);
            }

            @Override
            public void onFailed(Exception e, String errorCode) {
                // The error code is passed on to the view here. The address, final-screen and
                // document presenters drop it.
                view.onValidateMailFailed(e, errorCode);
            }
        });
    }
}
