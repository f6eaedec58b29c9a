/*
 * Receives document validation results for the user info screen. CPF and CNPJ each have separate
 * success, failure and error callbacks, and every success carries the same validation response
 * type.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.view;

import br.com.obnelia.pslibs.checkout_in_app.register.vo.DocumentValidationResponseVO;

/**
 * Methods to update view from {@link br.com.obnelia.pslibs.checkout_in_app.register.view.screen.UserInfoScreen}
 */

public interface UserInfoView {

    void onCpfSuccess(DocumentValidationResponseVO documentValidationResponseVO);

    void onCpfFailed(Exception e);

    void onCpfError(Exception e);

    void onCnpjSuccess(DocumentValidationResponseVO documentValidationResponseVO);

    void onCnpjFailed(Exception e);

    void onCnpjError(Exception e);

}
