/*
 * Receives the result of the create request from the final screen: success with the create
 * response, or failure or error with an exception.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.view;

import br.com.obnelia.pslibs.checkout_in_app.register.vo.CreateResponseVO;

/**
 * Methods to update view from {@link br.com.obnelia.pslibs.checkout_in_app.register.view.screen.FinalScreen}
 */

public interface FinalScreenView {

    void registerSuccess(CreateResponseVO createResponseVO);

    void registerFailed(Exception e);

    void registerError(Exception e);
}
