package br.com.obnelia.pslibs.checkout_in_app.pscard.service.impl;

import br.com.obnelia.pslibs.checkout_in_app.pscard.api.PSCardAPI;
import br.com.obnelia.pslibs.checkout_in_app.pscard.api.PSCardDefAPI;
import br.com.obnelia.pslibs.checkout_in_app.pscard.listener.Callback;
import br.com.obnelia.pslibs.checkout_in_app.pscard.listener.ResponseInterface;
import br.com.obnelia.pslibs.checkout_in_app.pscard.service.PSCardService;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.BaseDFResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.CardBrandResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.DFStartSessionResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.ModulusExponentVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PreApprovalCodeResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PreApprovalCodeVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.ValidatorTransactionCvvVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.ValidatorTransactionResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.ValidatorTransactionVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.api.Configuration;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Usable right after construction. Transport failures go to onError, non-2xx answers and DF
 * answers that are not successful go to onFailed, everything else to onSuccess.
 */
public class PSCardServiceImpl implements PSCardService {

    private static final String ORIGIN = "pagseguro-checkout-wallet";

    private PSCardAPI api;
    private PSCardDefAPI dfApi;

    public PSCardServiceImpl() {
        init();
    }

    @Override
    public void init() {
        api = Configuration.getApi(PSCardAPI.class);
        dfApi = Configuration.getApi(PSCardDefAPI.class);
    }

    @Override
    public void startDFSession(Callback<DFStartSessionResponseVO> callback) {
        api.startDFSession(null).enqueue(listen(callback, false));
    }

    @Override
    public void modulusExponent(String dfToken, String dfOwner, Callback<ModulusExponentVO> callback) {
        dfApi.modulusExponent(dfToken, dfOwner, ORIGIN).enqueue(listen(callback, true));
    }

    @Override
    public void cardBrand(String cardNumber, String dfToken, String dfOwner, Callback<CardBrandResponseVO> callback) {
        dfApi.cardBrand(cardNumber, dfToken, dfOwner, ORIGIN).enqueue(listen(callback, true));
    }

    @Override
    public void dfDurableToken(String dfToken, String dfOwner, String encryptedCc, String brand, String expMonth, String expYear, Callback<BaseDFResponseVO> callback) {
        dfApi.dfDurableToken(dfToken, dfOwner, brand, expMonth, expYear, "true", encryptedCc, ORIGIN).enqueue(listen(callback, true));
    }

    @Override
    public void dfTransientTokenCheckout(String dfToken, String dfOwner, String cvv, String durableToken, String origin, Callback<BaseDFResponseVO> callback) {
        dfApi.dfTrasientTokenCheckout(dfToken, dfOwner, cvv, durableToken, origin).enqueue(listen(callback, true));
    }

    @Override
    public void checkPreApprovalCode(String token, PreApprovalCodeVO preApprovalCodeVO, Callback<PreApprovalCodeResponseVO> callback) {
        api.checkPreApprovalCode(token, preApprovalCodeVO).enqueue(listen(callback, false));
    }

    @Override
    public void validatorTransaction(String token, ValidatorTransactionVO validatorTransactionVO, Callback<ValidatorTransactionResponseVO> callback) {
        api.validatorTransaction(token, validatorTransactionVO).enqueue(listen(callback, false));
    }

    @Override
    public void validatorTransactionCvv(String token, ValidatorTransactionCvvVO validatorTransactionCvvVO, Callback<ValidatorTransactionResponseVO> callback) {
        api.validatorTransactionCvv(token, validatorTransactionCvvVO).enqueue(listen(callback, false));
    }

    private static <T> retrofit2.Callback<T> listen(final Callback<T> callback, final boolean checkBody) {
        return new retrofit2.Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                T body = response.body();
                if (!response.isSuccessful() || body == null) {
                    callback.onFailed(new Exception("HTTP " + response.code()));
                } else if (checkBody && !((ResponseInterface) body).isSuccess()) {
                    callback.onFailed(new Exception(body.toString()));
                } else {
                    callback.onSuccess(body);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                callback.onError(new Exception(t));
            }
        };
    }
}
