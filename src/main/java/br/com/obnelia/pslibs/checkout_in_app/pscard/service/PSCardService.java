package br.com.obnelia.pslibs.checkout_in_app.pscard.service;

import br.com.obnelia.pslibs.checkout_in_app.pscard.listener.Callback;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.BaseDFResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.CardBrandResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.DFStartSessionResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.ModulusExponentVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PreApprovalCodeResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PreApprovalCodeVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.ValidatorTransactionCvvVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.ValidatorTransactionResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.ValidatorTransactionVO;

/**
 * Card web services: the DF tokenisation steps and the pre-approval of a card.
 */
public interface PSCardService {

    void init();

    void startDFSession(Callback<DFStartSessionResponseVO> callback);

    void modulusExponent(String dfToken, String dfOwner, Callback<ModulusExponentVO> callback);

    void cardBrand(String cardNumber, String dfToken, String dfOwner, Callback<CardBrandResponseVO> callback);

    void dfDurableToken(String dfToken, String dfOwner, String encryptedCc, String brand, String expMonth, String expYear, Callback<BaseDFResponseVO> callback);

    void dfTransientTokenCheckout(String dfToken, String dfOwner, String cvv, String durableToken, String origin, Callback<BaseDFResponseVO> callback);

    void checkPreApprovalCode(String token, PreApprovalCodeVO preApprovalCodeVO, Callback<PreApprovalCodeResponseVO> callback);

    void validatorTransaction(String token, ValidatorTransactionVO validatorTransactionVO, Callback<ValidatorTransactionResponseVO> callback);

    void validatorTransactionCvv(String token, ValidatorTransactionCvvVO validatorTransactionCvvVO, Callback<ValidatorTransactionResponseVO> callback);
}
