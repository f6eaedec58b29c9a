/*
 * Implements RegisterService by building each request as a Retrofit Call from the RegisterApi
 * created in init. It wraps the caller's Callback in a ResponseListener and enqueues the call, so
 * every method returns at once and the outcome arrives later through that listener. All four
 * methods follow this same path and share only the registerApi field.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.service.impl;

import br.com.obnelia.pslibs.checkout_in_app.wallet.api.Configuration;
import br.com.obnelia.pslibs.checkout_in_app.register.api.RegisterApi;
import br.com.obnelia.pslibs.checkout_in_app.register.listener.Callback;
import br.com.obnelia.pslibs.checkout_in_app.register.listener.ResponseListener;
import br.com.obnelia.pslibs.checkout_in_app.register.service.RegisterService;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.BaseResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.CreateResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.DocumentValidationResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.PostalCodeResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterRequestVO;

import retrofit2.Call;

/**
 * Handles calls to Register API
 */

public class RegisterServiceImpl implements RegisterService {

    /**
     * Package-private and non-final. It stays null until init runs, so init must come before any
     * request method; the constructor takes care of that.
     */
    RegisterApi registerApi;

    public RegisterServiceImpl() {
        init();
    }

    /**
     * Builds registerApi from Configuration. The constructor calls this, so a second call
     * replaces the API instance.
     */
    public void init() {
        registerApi = Configuration.getApi(RegisterApi.class);
    }

    @Override
    public void searchPostalCode(String postalCode, Callback<PostalCodeResponseVO> listener) {

        Call<PostalCodeResponseVO> call = registerApi.searchPostalCode(postalCode);

        ResponseListener<PostalCodeResponseVO> elrListener = new ResponseListener<>(listener);

        // enqueue runs the request asynchronously, so the listener fires after this method has
        // returned. A Retrofit Call can be enqueued only once, which is why each invocation builds
        // a fresh Call.
        call.enqueue(elrListener);

    }

    @Override
    public void register(RegisterRequestVO registerRequestVO, Callback<CreateResponseVO> listener) {

        Call<CreateResponseVO> call = registerApi.register(registerRequestVO);

        ResponseListener<CreateResponseVO> elrListener = new ResponseListener<>(listener);

        call.enqueue(elrListener);

    }

    @Override
    public void validateDocument(String document, Callback <DocumentValidationResponseVO> listener) {

        Call<DocumentValidationResponseVO> call = registerApi.validateDocument(document);

        ResponseListener<DocumentValidationResponseVO> elrListener = new ResponseListener<>(listener);

        call.enqueue(elrListener);

    }

    @Override
    public void validateEmail(String email, Callback <BaseResponseVO> listener) {

        Call <BaseResponseVO> call = registerApi.validateEmail(email);

        ResponseListener <BaseResponseVO> elrListener = new ResponseListener<>(listener);

        call.enqueue(elrListener);

    }

}
