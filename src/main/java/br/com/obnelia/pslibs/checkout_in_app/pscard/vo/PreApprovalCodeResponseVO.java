package br.com.obnelia.pslibs.checkout_in_app.pscard.vo;

/**
 * Pre-approval state of a card: status "A" approved, "P" pending, "C" cancelled.
 */
public class PreApprovalCodeResponseVO extends BaseResponseVO {

    private String status;
    private String preApprovalCode;

    public String getStatus() {
        return status;
    }

    public String getPreApprovalCode() {
        return preApprovalCode;
    }
}
