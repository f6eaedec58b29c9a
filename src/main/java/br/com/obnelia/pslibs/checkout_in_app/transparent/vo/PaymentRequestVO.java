/*
 * Builds a gateway credit card payment request in one constructor call. It nests one item, the
 * card token and an installment count inside Payment, next to a seller copy and the hashDna value.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

import java.util.ArrayList;
import java.util.List;

public class PaymentRequestVO {

	private Payment payment;
	private SellerVO seller;
	private String hashDna;

	/**
	 * InstallmentTotal goes to the card's installment count, while quantity stays a string on the
	 * single item. A null sellerVO fails when its email is read.
	 */
	public PaymentRequestVO(String token, SellerVO sellerVO, Double amount, String description, int InstallmentTotal, String hashDna, String quantity) {
		payment = new Payment(amount, description, token, InstallmentTotal, quantity);
		// Builds a new SellerVO from the passed seller's email and token, so later setter calls on
		// the argument do not change this request.
		seller = new SellerVO(sellerVO.getSellerEmail(), sellerVO.getSellerToken());
		this.hashDna = hashDna;
	}

	class Installment {
		int quantity;

		Installment(int quantity) {
			this.quantity = quantity;
		}
	}

	class CreditCard {
		String token;
		Installment installment;

		CreditCard(String token, int quantity) {
			this.token = token;
			installment = new Installment(quantity);
		}
	}

	class Payment {
		List<ItemVO> items = new ArrayList<ItemVO>();
		String currency;
		String mode;
		CreditCard creditCard;

		/**
		 * Always one item, currency BRL and mode "gateway". The quantity travels inside that single
		 * item.
		 */
		Payment(Double amount, String description, String token, int InstallmentTotal, String quantity) {
			items.add(new ItemVO(amount, description, quantity));
			currency = "BRL";
			mode = "gateway";
			creditCard = new CreditCard(token, InstallmentTotal);
		}
	}

}
