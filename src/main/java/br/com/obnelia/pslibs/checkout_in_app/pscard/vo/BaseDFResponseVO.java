/*
 * Wraps the inner response and turns it into the ResponseInterface success flag and
 * OperationResult. It overrides the OperationResult field inherited from BaseResponseVO with a
 * value computed here. The token getters check isSuccess first, so each returns null for any
 * response that is not a success.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.vo;

import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.OperationResult;
import br.com.obnelia.pslibs.checkout_in_app.pscard.listener.ResponseInterface;

public class BaseDFResponseVO extends BaseResponseVO implements ResponseInterface {

    private BaseDFResponseInnerVO safeCheckoutResponse;

    public BaseDFResponseInnerVO getSafeCheckoutResponse () {

        return safeCheckoutResponse;
    }

    public void setSafeCheckoutResponse (BaseDFResponseInnerVO safeCheckoutResponse) {

        this.safeCheckoutResponse = safeCheckoutResponse;
    }

    @Override
    public OperationResult getOperationResult () {

        return isSuccess() ? OperationResult.SUCCESS : OperationResult.ERROR;
    }

    @Override
    public boolean isSuccess () {

        // Success needs a present inner response and either the exact code string "30000" or a
        // status of "success" in any letter case. For example, status "SUCCESS" with code "40000"
        // still counts.
        return safeCheckoutResponse != null && ("30000".equals(safeCheckoutResponse.getCode()) || "success".equalsIgnoreCase(safeCheckoutResponse.getStatus()));
    }

    public String getToken () {

        return isSuccess() ? safeCheckoutResponse.getResult().getToken() : null;
    }

    public String getDurableToken () {

        return isSuccess() ? safeCheckoutResponse.getResult().getDurableToken() : null;
    }

    public String getTransientToken () {

        // Reads the same result token field as getToken; the durable token is held in a separate
        // field.
        return isSuccess() ? safeCheckoutResponse.getResult().getToken() : null;
    }

    @Override
    public String toString () {

        return "BaseDFResponseVO{" +
                "safeCheckoutResponse=" + safeCheckoutResponse +
                '}';
    }
}
