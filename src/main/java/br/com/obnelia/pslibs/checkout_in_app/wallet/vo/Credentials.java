package br.com.obnelia.pslibs.checkout_in_app.wallet.vo;

/**
 * Login answer. status "REGISTERED_ON_PLATFORM_ONLY" means the registration must be completed.
 */
public class Credentials {

    private String token;
    private String name;
    private String email;
    private String status;

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }
}
