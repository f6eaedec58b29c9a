package br.com.obnelia.pslibs.checkout_in_app.wallet.util;

import br.com.obnelia.pslibs.checkout_in_app.wallet.api.helper.Environment;

/**
 * Init payload: seller credentials, the host's fragment container and the environment.
 */
public class PSCheckoutConfig {

    private String sellerEmail;
    private String sellerToken;
    private int container;
    private Environment environment;

    public String getSellerEmail() {
        return sellerEmail;
    }

    public void setSellerEmail(String sellerEmail) {
        this.sellerEmail = sellerEmail;
    }

    public String getSellerToken() {
        return sellerToken;
    }

    public void setSellerToken(String sellerToken) {
        this.sellerToken = sellerToken;
    }

    public int getContainer() {
        return container;
    }

    public void setContainer(int container) {
        this.container = container;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }
}
