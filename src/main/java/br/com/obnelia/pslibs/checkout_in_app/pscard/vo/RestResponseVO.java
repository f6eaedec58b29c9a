/*
 * Root of the response types. It holds a message and an error code that Gson fills from the keys
 * "message" and "errorCode". Both fields have getters only, so they are set during deserialization
 * and never through this class.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RestResponseVO implements Serializable {

    /**
     * Fixed serialization id; changing it stops earlier serialized instances from deserializing.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName ("message")
    private String mMessage;

    @SerializedName ("errorCode")
    private String mErrorCode;

    public String getMessage () {

        return mMessage;
    }

    public String getErrorCode () {

        return mErrorCode;
    }

    @Override
    public String toString () {

        final StringBuffer sb = new StringBuffer("BaseResponseVO{");
        sb.append("mMessage='").append(mMessage).append('\'');
        sb.append(", mErrorCode='").append(mErrorCode).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
