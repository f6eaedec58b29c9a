/*
 * Response holding a pre-approval code and a date string that Gson reads from "preApprovalCode"
 * and "date". It also carries the operation result, message and error code inherited from
 * BaseResponseVO and RestResponseVO.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.vo;

import com.google.gson.annotations.SerializedName;

public class ValidatorTransactionResponseVO extends BaseResponseVO {

    @SerializedName ("preApprovalCode")
    private String preApprovalCode;

    @SerializedName ("date")
    private String date;

    /**
     * The only constructor takes both values; there is no no-argument constructor, and Gson can
     * still create instances without running this one.
     */
    public ValidatorTransactionResponseVO (String preApprovalCode, String date) {

        this.preApprovalCode = preApprovalCode;
        this.date = date;
    }

    public String getPreApprovalCode () {

        return preApprovalCode;
    }

    public void setPreApprovalCode (String preApprovalCode) {

        this.preApprovalCode = preApprovalCode;
    }

    public String getDate () {

        return date;
    }

    public void setDate (String date) {

        this.date = date;
    }

    @Override
    public String toString () {

        // Only the two fields declared here are printed; inherited fields are left out.
        final StringBuffer sb = new StringBuffer("ValidatorTransactionResponseVO{");
        sb.append("preApprovalCode='").append(preApprovalCode).append('\'');
        sb.append(", date='").append(date).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
