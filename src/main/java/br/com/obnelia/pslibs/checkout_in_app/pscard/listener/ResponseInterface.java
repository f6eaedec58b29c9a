package br.com.obnelia.pslibs.checkout_in_app.pscard.listener;

import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.OperationResult;

/**
 * Common shape for responses: an operation result plus a success flag.
 */
public interface ResponseInterface {
  OperationResult getOperationResult();

  boolean isSuccess();
}
