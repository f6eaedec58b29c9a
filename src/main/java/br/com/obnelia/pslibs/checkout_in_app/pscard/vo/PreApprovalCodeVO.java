/*
 * Request body that pairs the seller with a pre-approval code. Gson writes the seller under
 * "seller" through BaseResquestVO and the code under "preApprovalCode".
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.vo;

import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.SellerVO;
import com.google.gson.annotations.SerializedName;

public class PreApprovalCodeVO extends BaseResquestVO {

    @SerializedName ("preApprovalCode")
    private String preApprovalCode;

    public PreApprovalCodeVO (SellerVO sellerVO, String preApprovalCode) {

        // Set through the inherited setter because the base class keeps the field private.
        setSellerVO(sellerVO);
        this.preApprovalCode = preApprovalCode;
    }

    public String getPreApprovalCode () {

        return preApprovalCode;
    }

    public void setPreApprovalCode (String preApprovalCode) {

        this.preApprovalCode = preApprovalCode;
    }

    @Override
    public String toString () {

        final StringBuffer sb = new StringBuffer("PreApprovalCodeVO{");
        // The seller text comes from SellerVO.toString and is wrapped in quotes.
        sb.append("seller='").append(getSellerVO()).append('\'');
        sb.append(", preApprovalCode='").append(preApprovalCode).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
