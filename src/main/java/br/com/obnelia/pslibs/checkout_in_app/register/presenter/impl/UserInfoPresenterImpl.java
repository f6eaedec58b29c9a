/*
 * Validates CPF and CNPJ numbers through the same validateDocument service call. The two methods
 * differ only in which UserInfoView callbacks receive the result, so the caller picks the method
 * that matches the document kind. Success passes the response object, while error and failure pass
 * only the exception.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.presenter.impl;

import br.com.obnelia.pslibs.checkout_in_app.register.listener.Callback;
import br.com.obnelia.pslibs.checkout_in_app.register.presenter.UserInfoPresenter;
import br.com.obnelia.pslibs.checkout_in_app.register.service.impl.RegisterServiceImpl;
import br.com.obnelia.pslibs.checkout_in_app.register.view.UserInfoView;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.DocumentValidationResponseVO;

public class UserInfoPresenterImpl implements UserInfoPresenter {

    private UserInfoView view;
    private RegisterServiceImpl registerService;

    public UserInfoPresenterImpl(UserInfoView view) {
        this.view = view;
        registerService = new RegisterServiceImpl();
    }

    @Override
    public void validateCnpjOnServer(String cnpj){
        // A number sent through validateCnpjOnServer always reports to the onCnpj methods,
        // whatever the response contains. validateCpfOnServer likewise reports only to the onCpf
        // methods.
        registerService.validateDocument(cnpj, new Callback<DocumentValidationResponseVO>() {
            @Override
            public void onSuccess(DocumentValidationResponseVO value) {
                view.onCnpjSuccess(value);
            }

            @Override
            public void onError(Exception e) {
                view.onCnpjError(e);
            }

            @Override
            public void onFailed(Exception e, String errorCode) {
                view.onCnpjFailed(e);
            }
        });
    }

    @Override
    public void validateCpfOnServer(String cpf) {
        registerService.validateDocument(cpf, new Callback<DocumentValidationResponseVO>() {
            @Override
            public void onSuccess(DocumentValidationResponseVO value) {
                view.onCpfSuccess(value);
            }

            @Override
            public void onError(Exception e) {
                view.onCpfError(e);
            }

            @Override
            public void onFailed(Exception e, String errorCode) {
                // As with CNPJ, the failure's error code is not forwarded to the view.
                view.onCpfFailed(e);
            }
        });
    }
}
