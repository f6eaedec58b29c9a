/*
 * Holds a phone as separate area code and number strings, with chainable setters and no getters.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

public class PhoneVO {
	private String areaCode;
	private String number;

	public PhoneVO(String areaCode, String number) {
		this.areaCode = areaCode;
		this.number = number;
	}

	public PhoneVO setAreaCode(String areaCode) {
		this.areaCode = areaCode;
		return this;
	}

	public PhoneVO setNumber(String number) {
		this.number = number;
		return this;
	}

}
