/*
 * Gson fills this object from a payment status response by JSON key. A caller reads the date, the
 * transaction value and the status enum through the plain getters and setters.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

import com.google.gson.annotations.SerializedName;

public class PaymentCheckStatusResponseVO {

    public PaymentCheckStatusResponseVO() {

    }

    @SerializedName("date")
    private String date;

    /**
     * The JSON key "transactionCode" is read into the field transactionDate, so getTransactionDate
     * returns whatever the response sent under "transactionCode".
     */
    @SerializedName("transactionCode")
    private String transactionDate;

    @SerializedName("status")
    private PaymentState status;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public PaymentState getStatus() {
        return status;
    }

    public void setStatus(PaymentState status) {
        this.status = status;
    }

    /**
     * Each constant's JSON name is the same as its identifier. A status string that matches no
     * name is not turned into any of these constants.
     */
    public enum PaymentState {

        @SerializedName("INITIATED")
        INITIATED(0),

        @SerializedName("WAITING_PAYMENT")
        WAITING_PAYMENT(1),

        @SerializedName("IN_REVIEW")
        IN_REVIEW(2),

        @SerializedName("APPROVED")
        APPROVED(3),

        @SerializedName("AVAILABLE")
        AVAILABLE(4),

        @SerializedName("IN_DISPUTE")
        IN_DISPUTE(5),

        @SerializedName("RETURNED")
        RETURNED(6),

        @SerializedName("CANCELLED")
        CANCELLED(7),

        @SerializedName("SELLER_CHARGEBACK")
        SELLER_CHARGEBACK(8),

        @SerializedName("CONTESTATION")
        CONTESTATION(9),

        @SerializedName("PROCESSING_REFUND")
        PROCESSING_REFUND(10);

        /**
         * The numbers run from 0 for INITIATED to 10 for PROCESSING_REFUND, following declaration
         * order. getConstant is protected, so only this package and subclasses can read them.
         */
        private int constant;

        PaymentState(int constant) {
            this.constant = constant;
        }

        protected int getConstant() {
            return constant;
        }
    }
}
