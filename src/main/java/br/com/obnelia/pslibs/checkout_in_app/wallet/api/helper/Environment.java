/*
 * Lists the server environments the wallet can target, each holding two base URLs: one for general
 * calls and one for registration. PSCheckoutWallet.getEnvironment falls back to PRODUCTION when no
 * environment is configured.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.api.helper;

public enum Environment {

    PRODUCTION(
            "https://ws.wallet.pagseguro.obnelia.com.br",
            "https://ws.wallet.pagseguro.obnelia.com.br"),

    MOCK_SERVER(
            "http://203.0.113.10:8082",
            "http://203.0.113.10:8082"),

    QA(
            "https://ws.wallet.pagseguro.obnelia.com.br",
            "https://ws.wallet.pagseguro.obnelia.com.br"),

    DEVELOPMENT(
    "http://dev-server.example:3667",
    "http://dev-server.example:3666");

    private final String baseURL;
    private final String baseURLRegister;

    /**
     * Both URLs are fixed per constant and cannot change at runtime.
     */
    Environment(String baseURL, String baseURLRegister) {
        this.baseURL = baseURL;
        this.baseURLRegister = baseURLRegister;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public String getBaseURLRegister() {
        return baseURLRegister;
    }
}
