/*
 * Outcome of one payment: error code, message, transaction id, date, card brand, reference code
 * and the originating request. Success depends only on the transaction id being non-blank, not on
 * errorCode. Three shared instances, ERROR, NETWORK_ERROR and SUCCESS, are built once when the
 * class loads. The with* methods change the object in place and return it, so calling one on a
 * shared instance changes it for every holder of that instance.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.vo;

import br.com.obnelia.pslibs.checkout_in_app.transparent.util.ErrorCode;
import br.com.obnelia.pslibs.ui.utils.StringUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * Entity that holds the result of a payment transaction.
 */
public class PagSeguroResponse implements Serializable {

    public static final PagSeguroResponse ERROR;
    public static final PagSeguroResponse SUCCESS;
    public static final PagSeguroResponse NETWORK_ERROR;

    static {

        // No transaction id, so isSuccess is false; the six-argument constructor leaves errorCode
        // at "0".
        ERROR = new PagSeguroResponse("Error", null, new Date(), null, "123", null);
        // Seven-argument form: code and message come from ErrorCode.NETWORK_ERROR, and the
        // transaction id is again null.
        NETWORK_ERROR = new PagSeguroResponse(ErrorCode.NETWORK_ERROR.getCode(), ErrorCode.NETWORK_ERROR.getMessage(), null, new Date(), null, "123", null);
        // A non-blank transaction id makes this instance report success.
        SUCCESS = new PagSeguroResponse("Success", "aaaabbbbccccddddeeeeffffgggghhhh", new Date(), "visa", "123", null);
    }

    //RESULT
    private String errorCode = "0";

    private String message;

    private String transactionId;

    private Date date;

    private String cardBrand;

    //OTHER
    private String referenceCode;

    private PSCheckoutRequest request;

    public PagSeguroResponse(String message, String transactionId, Date date, String cardBrand, String referenceCode, PSCheckoutRequest request) {
        this.message = message;
        this.transactionId = transactionId;
        this.date = date;
        this.cardBrand = cardBrand;
        this.referenceCode = referenceCode;
        this.request = request;
    }

    public PagSeguroResponse(String errorCode, String message, String transactionId, Date date, String cardBrand, String referenceCode, PSCheckoutRequest request) {
        this.message = message;
        this.transactionId = transactionId;
        this.date = date;
        this.cardBrand = cardBrand;
        this.referenceCode = referenceCode;
        this.request = request;
        this.errorCode = errorCode;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public Date getDate() {
        return date;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public String getReferenceCode() {
        return referenceCode;
    }

    public PSCheckoutRequest getRequest() {
        return request;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Sets the field on this object and returns it for chaining; no copy is made.
     */
    public PagSeguroResponse withMessage(String message) {
        this.message = message;
        return this;
    }

    public PagSeguroResponse withTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }

    public PagSeguroResponse withDate(Date date) {
        this.date = date;
        return this;
    }

    public PagSeguroResponse withCardBrand(String cardBrand) {
        this.cardBrand = cardBrand;
        return this;
    }

    public PagSeguroResponse withReferenceCode(String referenceCode) {
        this.referenceCode = referenceCode;
        return this;
    }

    public PagSeguroResponse withRequest(PSCheckoutRequest request) {
        this.request = request;
        return this;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        // errorCode and message are ignored here, so a response with an error code but a
        // transaction id still counts as success.
        return StringUtils.isNotBlank(transactionId);
    }

    @Override
    public String toString() {
        // errorCode is not included in this text.
        final StringBuffer sb = new StringBuffer("PagSeguroResponse{");
        sb.append("message='").append(message).append('\'');
        sb.append(", transactionId='").append(transactionId).append('\'');
        sb.append(", date=").append(date);
        sb.append(", cardBrand='").append(cardBrand).append('\'');
        sb.append(", referenceCode='").append(referenceCode).append('\'');
        sb.append(", request=").append(request);
        sb.append('}');
        return sb.toString();
    }
}
