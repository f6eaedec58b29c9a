/*
 * Starts account creation on the server from the collected registration data and its
 * configuration.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.presenter;

import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterConfig;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterData;

public interface FinalScreenPresenter {
    void createRegisterRequest(RegisterData registerData, RegisterConfig registerConfig);
}
