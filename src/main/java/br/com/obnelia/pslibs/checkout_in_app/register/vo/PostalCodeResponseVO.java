/*
 * Extends the shared response with the address parts keyed postalCode, state, address, district
 * and city. Gson fills them, and the getters only return them. Any part whose key is missing from
 * the JSON stays null, so callers must handle null for each one.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.vo;

import com.google.gson.annotations.SerializedName;

public class PostalCodeResponseVO extends BaseResponseVO {

    @SerializedName("postalCode")
    private String mPostalCode;
    @SerializedName("state")
    private String mState;
    @SerializedName("address")
    private String mAddress;
    @SerializedName("district")
    private String mDistrict;
    @SerializedName("city")
    private String mCity;

    public String getAddress() {
        return mAddress;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public String getState() {
        return mState;
    }
}
