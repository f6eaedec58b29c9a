/*
 * Gson fills this object from a postal code lookup response by JSON key. Every field is read-only
 * through getters, and a key missing from the response leaves its field null.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

import com.google.gson.annotations.SerializedName;

public class PostalCodeResponseVO {
	@SerializedName("address") private String mAddress;
	@SerializedName("city") private String mCity;
	@SerializedName("district") private String mDistrict;
	@SerializedName("postalCode") private String mPostalCode;
	@SerializedName("state") private String mState;
	@SerializedName("message") private String mMessage;
	@SerializedName("errorCode") private String mErrorCode;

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

	/**
	 * Unlike the address getters, the message and error code getters keep the m prefix in their
	 * names.
	 */
	public String getmMessage() {
		return mMessage;
	}

	public String getmErrorCode() {
		return mErrorCode;
	}
}
