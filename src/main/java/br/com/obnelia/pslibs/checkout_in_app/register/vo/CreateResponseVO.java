/*
 * Adds a token, read from the JSON key token, to the shared response fields.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.vo;

import com.google.gson.annotations.SerializedName;

public class CreateResponseVO extends BaseResponseVO {

    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
