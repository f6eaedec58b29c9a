/*
 * Read-only response body with a message and an error code, which Gson fills by reflection from
 * the JSON keys message and errorCode. No constructor or setter assigns these fields. toString
 * prints both under the label BaseResponseVO.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RestResponseVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("message")
    private String mMessage;

    @SerializedName("errorCode")
    private String mErrorCode;

    public String getMessage() {
        return mMessage;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String toString() {
        return "BaseResponseVO{" +
                "mMessage='" + mMessage + '\'' +
                ", mErrorCode='" + mErrorCode + '\'' +
                '}';
    }
}
