package br.com.obnelia.pslibs.checkout_in_app.wallet.vo;

/**
 * One-click payment answer: the transaction code to poll.
 */
public class PaymentOneClickResponseVO extends BaseResponseVO {

    private String transactionCode;

    public String getTransactionCode() {
        return transactionCode;
    }

}
