package br.com.obnelia.pslibs.checkout_in_app.wallet.vo;

/**
 * Payment status request: {seller, transactionCode}.
 */
public class PaymentCheckStatusVO extends BaseResquestVO {

    private String transactionCode;

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }
}
