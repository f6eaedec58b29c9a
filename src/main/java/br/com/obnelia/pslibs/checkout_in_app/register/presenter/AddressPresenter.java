/*
 * Starts a server lookup of address data for a postal code.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.presenter;

public interface AddressPresenter {
    void searchPostalCode(String postalCode);
}
