/*
 * Builds a payment request only through PaymentBuilder, because the constructor is private and
 * copies every builder field. The builder gathers items one at a time and wraps the sender in
 * SenderParamVO and the address in ShippingVO before build is called.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

import java.util.ArrayList;
import java.util.List;

public class PaymentVO {
	/**
	 * This initial list is replaced by the builder's list in the constructor.
	 */
	private List<ItemVO> items = new ArrayList<ItemVO>();
	private String currency;
	private String mode;
	private SenderParamVO sender;
	private String method;
	private String notificationURL;
	private ShippingVO shipping;
	private String extraAmount;
	private CreditCard creditCard;

	private PaymentVO(PaymentBuilder builder) {
		// The builder's list is shared, not copied. An items call made after build also adds to
		// the payment that was already built.
		this.items = builder.items;
		this.currency = builder.currency;
		this.mode = builder.mode;
		this.sender = builder.sender;
		this.method = builder.method;
		this.notificationURL = builder.notificationURL;
		this.shipping = builder.shipping;
		this.extraAmount = builder.extraAmount;
		this.creditCard = builder.creditCard;

	}

	public static class PaymentBuilder {
		private List<ItemVO> items = new ArrayList<ItemVO>();
		private String currency;
		private String mode;
		private SenderParamVO sender;
		private String method;
		private String notificationURL;
		private ShippingVO shipping;
		private String extraAmount;
		private CreditCard creditCard;

		public PaymentBuilder() {
		}

		public PaymentBuilder currency(String currency) {
			this.currency = currency;
			return this;
		}

		public PaymentBuilder method(String method) {
			this.method = method;
			return this;
		}

		public PaymentBuilder notificationURL(String notificationURL) {
			this.notificationURL = notificationURL;
			return this;
		}

		/**
		 * Appends one item per call. For example, two calls produce a list of two items in call
		 * order.
		 */
		public PaymentBuilder items(ItemVO item) {
			items.add(item);
			return this;
		}

		public PaymentBuilder mode(String mode) {
			this.mode = mode;
			return this;
		}

		/**
		 * The given SenderVO is wrapped in a new SenderParamVO, so the payment keeps the wrapper,
		 * not the SenderVO directly.
		 */
		public PaymentBuilder sender(SenderVO sender) {
			this.sender = new SenderParamVO(sender);
			return this;
		}

		/**
		 * The address is wrapped in a new ShippingVO on each call. A second call replaces the
		 * first.
		 */
		public PaymentBuilder shipping(AddressVO address) {
			this.shipping = new ShippingVO(address);
			return this;
		}

		public PaymentBuilder extraAmount(String extraAmount) {
			this.extraAmount = extraAmount;
			return this;
		}

		public PaymentBuilder creditCard(CreditCard creditCard) {
			this.creditCard = creditCard;
			return this;
		}

		public PaymentVO build() {
			return new PaymentVO(this);
		}

	}
}
