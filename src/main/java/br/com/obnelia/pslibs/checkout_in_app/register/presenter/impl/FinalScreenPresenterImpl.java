/*
 * Submits the registration by combining the collected RegisterData and the RegisterConfig into one
 * RegisterRequestVO. The presenter hands that object to the service's register call and reports
 * either the CreateResponseVO or the exception to FinalScreenView.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.presenter.impl;

import br.com.obnelia.pslibs.checkout_in_app.register.listener.Callback;
import br.com.obnelia.pslibs.checkout_in_app.register.presenter.FinalScreenPresenter;
import br.com.obnelia.pslibs.checkout_in_app.register.service.impl.RegisterServiceImpl;
import br.com.obnelia.pslibs.checkout_in_app.register.view.FinalScreenView;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.CreateResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterConfig;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterData;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterRequestVO;

public class FinalScreenPresenterImpl implements FinalScreenPresenter {

    private FinalScreenView view;
    private RegisterServiceImpl registerService;

    public FinalScreenPresenterImpl(FinalScreenView view) {
        this.view = view;
        registerService = new RegisterServiceImpl();
    }

    @Override
    public void createRegisterRequest(RegisterData registerData, RegisterConfig registerConfig) {
        // The request object is built from both inputs on every call, before anything is sent, and
        // the presenter keeps no reference to it afterwards.
        RegisterRequestVO registerRequestVO = new RegisterRequestVO(registerData, registerConfig);

        registerService.register(registerRequestVO, new Callback<CreateResponseVO>() {

            @Override
            public void onSuccess(CreateResponseVO value) {
                view.registerSuccess(value);
            }

            @Override
            public void onError(Exception e) {
                view.registerError(e);
            }

            @Override
            public void onFailed(Exception e, String errorCode) {
                // Only the exception reaches the view; the error code from a coded failure is not
                // forwarded.
                view.registerFailed(e);
            }
        });
    }

}
