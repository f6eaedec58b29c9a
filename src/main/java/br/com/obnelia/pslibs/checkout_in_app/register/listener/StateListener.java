/*
 * Receives the collected registration data and an integer outcome code.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.listener;

import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterData;

public interface StateListener {
    void onFinish(RegisterData registerData, int type);
}
