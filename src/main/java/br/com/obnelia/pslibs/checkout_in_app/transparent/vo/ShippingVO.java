/*
 * Wraps one AddressVO as the shipping address of a payment. The getter and setter reach it
 * directly.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

public class ShippingVO {
	private AddressVO address;

	public ShippingVO(AddressVO address) {
		this.address = address;
	}

	public void setAddress(AddressVO address) {
		this.address = address;
	}

	public AddressVO getAddress() {
		return address;
	}
}
