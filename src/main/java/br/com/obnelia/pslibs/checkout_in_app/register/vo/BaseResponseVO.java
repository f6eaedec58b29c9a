/*
 * Holds the message, error code and status code that response bodies share. Gson fills the private
 * fields from the JSON keys given in SerializedName, and the getters only read them. All three are
 * strings, the status code included.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseResponseVO implements Serializable {

    private static final long serialVersionUID = 1;

    @SerializedName("message")
    private String mMessage;
    @SerializedName("errorCode")
    private String mErrorCode;
    @SerializedName("statusCode")
    private String statusCode;

    public String getMessage() {
        return this.mMessage;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getStatusCode() {
        return statusCode;
    }
}
