/*
 * A Serializable response that exposes its OperationResult and a boolean success flag.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.listener;

import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.OperationResult;

import java.io.Serializable;

public interface ResponseInterface extends Serializable {
    OperationResult getOperationResult();
    boolean isSuccess();
}
