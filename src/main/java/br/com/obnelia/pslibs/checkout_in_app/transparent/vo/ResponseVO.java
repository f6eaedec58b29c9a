package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.RestResponseVO;

/** Error body {message, errorCode}. */
public class ResponseVO extends RestResponseVO {
}
