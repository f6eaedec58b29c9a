/*
 * Declares the register operations as asynchronous requests. Each method returns nothing and hands
 * its typed response VO to the given Callback, so callers read results there and not from a return
 * value.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.service;

import br.com.obnelia.pslibs.checkout_in_app.register.listener.Callback;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.BaseResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.CreateResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.DocumentValidationResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.PostalCodeResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterRequestVO;

/**
 * All interactions with the Register context are done here.
 */

public interface RegisterService {

    void searchPostalCode(String postalCode, Callback<PostalCodeResponseVO> listener);

    void register(RegisterRequestVO registerRequestVO, Callback<CreateResponseVO> listener);

    void validateDocument(String document, Callback<DocumentValidationResponseVO> listener);

    /**
     * Email validation yields only the base response type, while the other three operations have
     * their own response VO.
     */
    void validateEmail(String email, Callback<BaseResponseVO> listener);

}
