/*
 * Carries the two tokens of a response result. BaseDFResponseVO returns token from both its token
 * and transient-token getters, and returns durableToken on its own.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.vo;

public class BaseDFResultVO {

    private String token;
    private String durableToken;

    public String getToken () {

        return token;
    }

    public void setToken (String token) {

        this.token = token;
    }

    public String getDurableToken () {

        return durableToken;
    }

    public void setDurableToken (String durableToken) {

        this.durableToken = durableToken;
    }

    @Override
    public String toString () {

        return "BaseDFResultVO{" +
                "token='" + token + '\'' +
                ", durableToken='" + durableToken + '\'' +
                '}';
    }
}
