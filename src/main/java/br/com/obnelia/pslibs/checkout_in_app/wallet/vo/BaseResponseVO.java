/*
 * Base response that wraps an OperationResult and reports success when that result's status string
 * equals the string form of OperationResultStatus.OK.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.vo;

import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.ResponseInterface;

import java.io.Serializable;

/**
 * Model that retrieves an generic status information
 */
public class BaseResponseVO extends RestResponseVO implements Serializable, ResponseInterface {

    private OperationResult operationResult;

    @Override
    public OperationResult getOperationResult(){
        return operationResult;
    }

    public void setOperationResult(OperationResult operationResult) {
        this.operationResult = operationResult;
    }

    @Override
    public boolean isSuccess() {
        // A null status yields false, but a null operationResult throws NullPointerException, so
        // it must be set before isSuccess is called.
        return OperationResult.OperationResultStatus.OK.toString().equals(operationResult.getStatus());
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("BaseResponseVO{");
        sb.append("operationResult=").append(operationResult);
        sb.append('}');
        return sb.toString();
    }
}
