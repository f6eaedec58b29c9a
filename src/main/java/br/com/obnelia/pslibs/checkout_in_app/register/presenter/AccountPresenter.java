/*
 * Starts a server-side check of an email address.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.presenter;

public interface AccountPresenter {
    void validateMailOnServer(String mail);
}
