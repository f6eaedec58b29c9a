/*
 * Turns entered card data into a transient card token through a chain of asynchronous service
 * calls and reports the result to the card listener held by PSCard. startDFSession must have
 * succeeded first: durableToken fetches an RSA modulus and exponent for that session, encrypts the
 * card number, requests a durable token, then exchanges it with the CVV for a transient token. The
 * session, the card brand set by the entry screen and the latest token response are shared fields.
 * Any failure along the chain logs, notifies the listener and finishes the Activity, so the given
 * Context must be an Activity.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.presenter.impl;

import android.app.Activity;
import android.content.Context;

import br.com.obnelia.pslibs.checkout_in_app.pscard.listener.Callback;
import br.com.obnelia.pslibs.checkout_in_app.pscard.manager.PSCard;
import br.com.obnelia.pslibs.checkout_in_app.transparent.crypt.RSACrypt;
import br.com.obnelia.pslibs.checkout_in_app.pscard.service.PSCardService;
import br.com.obnelia.pslibs.checkout_in_app.pscard.service.impl.PSCardServiceImpl;
import br.com.obnelia.pslibs.checkout_in_app.pscard.util.PSCardLog;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.BaseDFResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.CardBrandResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.CardValue;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.DFStartSessionResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.ModulusExponentVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardResult;

public class FlowPresenter {

    /**
     * Holds the durable token response first, then is replaced by the transient token response.
     */
    private BaseDFResponseVO tokenCard;
    private PSCardService psCardService;
    /**
     * Every token step reads this field, and a failed start leaves it null.
     */
    private DFStartSessionResponseVO dFSession;
    private CardBrandResponseVO cardBrand;

    public FlowPresenter() {
        psCardService = new PSCardServiceImpl();
    }

    /**
     * The session is filled in asynchronously. Until the callback succeeds, getDFSession returns
     * null, and any failure resets it to null. next, if given, runs once the session is there.
     */
    public void startDFSession(final Runnable next) {
        psCardService.startDFSession(new Callback<DFStartSessionResponseVO>() {
            @Override
            public void onSuccess(DFStartSessionResponseVO dfStartSessionResponseVO) {
                dFSession = dfStartSessionResponseVO;
                if (next != null) next.run();
            }

            @Override
            public void onError(Exception e) {
                dFSession = null;
                PSCardLog.e("PSCardLib", "Falha iniciar sessão DF", e);
            }

            @Override
            public void onFailed(Exception e) {
                dFSession = null;
                PSCardLog.e("PSCardLib", "Falha iniciar sessão DF", e);
            }
        });
    }

    public void durableToken(Context context, final CardValue cardValue) {
        getModulusExponent(context, cardValue);
    }

    private void getModulusExponent(final Context context, final CardValue cardValue) {
        // Session token and owner are read once here and reused for the durable token request. If
        // no session has started, getDFSession() returns null and this line throws.
        final String dfToken = getDFSession().getDfToken();
        final String dfOwner = getDFSession().getAccessID();

        psCardService.modulusExponent(dfToken, dfOwner, new Callback<ModulusExponentVO>() {
            @Override
            public void onSuccess(ModulusExponentVO modulusExponentVO) {

                // The card number is encrypted before the brand check, but the ciphertext is sent
                // only when a brand name is known.
                String encryptedCardNumber = getCrypt(cardValue, modulusExponentVO);

                // Without a brand name the chain stops with an error and the Activity is finished.
                if (getCardBrand() == null || getCardBrand().getBin() == null || getCardBrand().getBin().getBrand() == null || getCardBrand().getBin().getBrand().getName() == null) {
                    callError(new Exception("Não foi possível reconhecer a bandeira do cartão, tente novamente mais tarde."), context, "FlowController getModulusExponent() - onSuccess - sem bandeira");
                    return;
                }

                String brand = (getCardBrand() != null && getCardBrand().getBin() != null && getCardBrand().getBin().getBrand() != null && getCardBrand().getBin().getBrand().getName() != null) ? getCardBrand().getBin().getBrand().getName() : "";

                getDurableToken(dfToken, dfOwner, encryptedCardNumber, cardValue, brand, context);
            }

            @Override
            public void onError(Exception e) {
                callError(e, context, "FlowController getModulusExponent() - onError");
            }

            @Override
            public void onFailed(Exception e) {
                // onFailed delegates to onError, so both paths end in callError.
                onError(e);
            }
        });
    }

    private void getDurableToken(String dfToken, String dfOwner, String encryptedCardNumber, CardValue cardValue, String brand, final Context context) {
        // Expiry month and year are sent as text via String.valueOf, which adds no zero padding.
        psCardService.dfDurableToken(dfToken, dfOwner, encryptedCardNumber, brand, String.valueOf(cardValue.getExpiryMonth()), String.valueOf(cardValue.getExpiryYear()), new Callback<BaseDFResponseVO>() {
            @Override
            public void onSuccess(BaseDFResponseVO baseDFResponseVO) {
                tokenCard = baseDFResponseVO;

                // The transient step reads the durable token from tokenCard, so it must run after
                // the field is set.
                transientToken(context, cardValue);
            }

            @Override
            public void onError(Exception e) {
                callError(e, context, "FlowController dfDurableToken() - onError");
            }

            @Override
            public void onFailed(Exception e) {
                onError(e);
            }
        });
    }

    /**
     * RSA-encrypts the full card number with the public key parts returned for the session.
     */
    private String getCrypt(CardValue cardValue, ModulusExponentVO modulusExponentVO) {
        RSACrypt rsaCrypt = new RSACrypt();
        return rsaCrypt.encript(cardValue.getCardNumber(),
                modulusExponentVO.getModulus(),
                modulusExponentVO.getExponent());
    }

    private void transientToken(final Context context, final CardValue cardValue) {
        // The session is read again here, so it must still be set when the durable token arrives.
        final String dfToken = getDFSession().getDfToken();
        final String dfOwner = getDFSession().getAccessID();

        // Sends the CVV and the durable token from the previous step, with the session token
        // passed both as the session and as the last argument.
        psCardService.dfTransientTokenCheckout(dfToken, dfOwner, cardValue.getCvv(), tokenCard.getDurableToken(), dfToken, new Callback<BaseDFResponseVO>() {
            @Override
            public void onSuccess(BaseDFResponseVO baseDFResponseVO) {

                // tokenCard now holds the transient response, whose token goes into the result.
                tokenCard = baseDFResponseVO;

                // The brand name is read again, falling back to an empty string if any part is
                // missing. The Activity is finished before the listener gets the result.
                String brand = (getCardBrand() != null && getCardBrand().getBin() != null && getCardBrand().getBin().getBrand() != null && getCardBrand().getBin().getBrand().getName() != null) ? getCardBrand().getBin().getBrand().getName() : "";

                ((Activity) context).finish();

                // The result carries only the transient token, brand name, last four digits,
                // redacted number, formatted expiry and holder name. The full number and CVV are
                // not copied into it.
                PSCardResult result = new PSCardResult();
                result.setDfTransientToken(tokenCard.getToken());
                result.setBrand(brand);
                result.setFinalCard(cardValue.getLastFourDigitsOfCardNumber());
                result.setMaskedFinalCard(cardValue.getRedactedCardNumber());
                result.setDateValidity(cardValue.getFormatedDateExpiry());
                result.setHolderName(cardValue.getCardholderName());
                PSCard.getInstance().getmPsCardListener().onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                callError(e, context, "FlowController transientToken() - onError");
            }

            @Override
            public void onFailed(Exception e) {
                onError(e);
            }
        });
    }

    /**
     * Common failure exit: logs with the step label, hands the exception to the listener, then
     * finishes the Activity. The cast fails if context is not an Activity.
     */
    private void callError(Exception e, Context context, String msgException) {
        PSCardLog.e("PSCardLib", msgException, e);
        PSCard.getInstance().getmPsCardListener().onError(e);
        ((Activity) context).finish();
    }

    public DFStartSessionResponseVO getDFSession() {
        return dFSession;
    }

    /**
     * The manual entry presenter sets this brand, which is read when the card number is encrypted
     * and again when the result is built.
     */
    public void setCardBrand(CardBrandResponseVO cardBrand) {
        this.cardBrand = cardBrand;
    }

    public CardBrandResponseVO getCardBrand() {
        return cardBrand;
    }
}
