/*
 * Plain holder for a payment result: a code, a numeric status id and a finalized flag, filled
 * either through the three-argument constructor or through setters, with no checks on the values.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.vo;

public class PaymentResultVO {

    private String code;

    /**
     * Stays 0 when the no-argument constructor is used and no setter is called; finalized likewise
     * stays false.
     */
    private int statusId;

    private boolean finalized;

    public PaymentResultVO() {
    }

    public PaymentResultVO(String code, int statusId, boolean finalized) {
        this.code = code;
        this.statusId = statusId;
        this.finalized = finalized;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getStatusId() {
        return statusId;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("PaymentResultVO{");
        sb.append("code='").append(code).append('\'');
        sb.append(", statusId=").append(statusId);
        sb.append(", finalized=").append(finalized);
        sb.append('}');
        return sb.toString();
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public boolean isFinalized() {
        return finalized;
    }

    public void setFinalized(boolean finalized) {
        this.finalized = finalized;
    }
}
