package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

import com.google.gson.annotations.SerializedName;

public class SellerVO {

	/**
	 * Serialized under the keys "email" and "token". The accessors use the longer names
	 * getSellerEmail and getSellerToken (getEmail and getToken for the wallet, card and register).
	 */
	@SerializedName("email") private String email;
	@SerializedName("token") private String token;

	public SellerVO(String email, String token) {
		this.email = email;
		this.token = token;
	}

	public String getSellerEmail() {
		return email;
	}

	public void setSellerEmail(String email) {
		this.email = email;
	}

	public String getSellerToken() {
		return this.token;
	}

	public String getEmail() { return email; }

	public String getToken() { return token; }

	public void setSellerToken(String token) {
		this.token = token;
	}
}
