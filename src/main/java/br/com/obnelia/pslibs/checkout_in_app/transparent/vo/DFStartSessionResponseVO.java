/*
 * Holds a response with an OperationResult, a dfToken, an accessID and a CVV requirement flag, and
 * reports success from the OperationResult status.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.OperationResult;

@SuppressWarnings("unused")
public class DFStartSessionResponseVO {

    private OperationResult operationResult;

    private String dfToken;

    private String accessID;

    /**
     * Defaults to true, so CVV stays required unless the response sets it to false.
     */
    private boolean requiredCVV = true;

    public OperationResult getOperationResult() {
        return operationResult;
    }

    public void setOperationResult(OperationResult operationResult) {
        this.operationResult = operationResult;
    }

    public String getDfToken() {
        return dfToken;
    }

    public void setDfToken(String dfToken) {
        this.dfToken = dfToken;
    }

    public String getAccessID() {
        return accessID;
    }

    public void setAccessID(String accessID) {
        this.accessID = accessID;
    }

    public boolean isRequiredCVV() {
        return requiredCVV;
    }

    public void setRequiredCVV(boolean requiredCVV) {
        this.requiredCVV = requiredCVV;
    }

    public boolean isSuccess() {
        // Compares the string form of the OK constant with the status; a null operationResult
        // throws NullPointerException.
        return OperationResult.OperationResultStatus.OK.toString().equals(operationResult.getStatus());
    }
}
