/*
 * Wraps one password in a serializable object that Gson writes under the key password; the value
 * is fixed at construction.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PasswordValidationRequestVO implements Serializable{

    @SerializedName("password")
    private final String mPassword;

    public PasswordValidationRequestVO(String password){
        mPassword = password;
    }
}
