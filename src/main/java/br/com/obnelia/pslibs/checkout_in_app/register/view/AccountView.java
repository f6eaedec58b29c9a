/*
 * Receives the three outcomes of an email validation for the account screen: success with the
 * response, failure with an exception and message, or error.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.view;

import br.com.obnelia.pslibs.checkout_in_app.register.vo.BaseResponseVO;

/**
 * Methods to update view from {@link br.com.obnelia.pslibs.checkout_in_app.register.view.screen.AccountScreen}
 */

public interface AccountView {

    void onValidateMailSuccess(BaseResponseVO baseResponseVO);

    void onValidateMailFailed(Exception e, String message);

    void onValidateMailError(Exception e);

}
