package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

/**
 * Answer of /transparent-checkout: the transaction code, and for a billet its number and link.
 */
public class PaymentResponseVO {

    private String code;
    private String bookletNumber;
    private String paymentLink;

    public String getCode() {
        return code;
    }

    public String getBookletNumber() {
        return bookletNumber;
    }

    public String getPaymentLink() {
        return paymentLink;
    }
}
