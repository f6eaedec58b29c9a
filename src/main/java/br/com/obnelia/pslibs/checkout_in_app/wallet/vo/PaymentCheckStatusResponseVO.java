/*
 * Response of a payment status query, filled by Gson: the JSON keys date, transactionCode and
 * status go into the fields named below. status is turned into a PaymentState constant by the
 * names in its @SerializedName annotations, and the operation result and success check come from
 * BaseResponseVO.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Model that retrieves an payment status information
 */
public class PaymentCheckStatusResponseVO extends BaseResponseVO

{

    @SerializedName("date")
    private String date;

    /**
     * The JSON key transactionCode is stored in the field transactionDate.
     */
    @SerializedName("transactionCode")
    private String transactionDate;

    @SerializedName("status")
    private PaymentState status;


    public PaymentCheckStatusResponseVO() {

        super();
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public String getTransactionDate()
    {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate)
    {
        this.transactionDate = transactionDate;
    }

    public PaymentState getStatus()
    {
        return status;
    }

    public void setStatus(PaymentState status)
    {
        this.status = status;
    }

    @Override
    public String toString()
    {
        return "PaymentCheckStatusResponseVO{" + "date='" + date + '\'' + ", transactionDate='" + transactionDate + '\'' + ", status='" + status + '\'' + '}';
    }

    /**
     * Class that contains possible payment status
     */
    public enum PaymentState
    {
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

        private int constant;

        PaymentState(int constant)
        {
            this.constant = constant;
        }

        protected int getConstant()
        {
            return constant;
        }
    }
}
