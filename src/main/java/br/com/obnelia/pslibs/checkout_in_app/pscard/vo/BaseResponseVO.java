/*
 * Adds an operation result to the message and error code inherited from RestResponseVO, and
 * derives success from that result's status text. Subclasses such as BaseDFResponseVO and
 * CardBrandResponseVO override both getOperationResult and isSuccess with their own rules.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.vo;

import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.OperationResult;
import br.com.obnelia.pslibs.checkout_in_app.pscard.listener.ResponseInterface;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.helper.OperationResultStatus;

import java.io.Serializable;

public class BaseResponseVO extends RestResponseVO implements Serializable, ResponseInterface {

    private OperationResult operationResult;

    public OperationResult getOperationResult () {

        return operationResult;
    }

    public void setOperationResult (OperationResult operationResult) {

        this.operationResult = operationResult;
    }

    @Override
    public boolean isSuccess () {

        // Compares the status string with the text of OperationResultStatus.OK, so operationResult
        // must be set before this is called.
        return OperationResultStatus.OK.toString().equals(operationResult.getStatus());
    }

    @Override
    public String toString () {

        final StringBuffer sb = new StringBuffer("BaseResponseVO{");
        sb.append("operationResult=").append(operationResult);
        sb.append('}');
        return sb.toString();
    }
}
