/*
 * Starts server-side validation of a CPF or a CNPJ number.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.presenter;

public interface UserInfoPresenter {
    void validateCpfOnServer(String cpf);
    void validateCnpjOnServer(String cnpj);
}
