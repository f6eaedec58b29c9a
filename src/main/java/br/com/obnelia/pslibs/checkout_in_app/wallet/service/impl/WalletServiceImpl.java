/*
 * Sends each wallet operation to the matching WalletApi request and queues it, so results come
 * back only through the caller's Callback. The caller's Callback is wrapped in a ResponseListener
 * typed to the expected response. One WalletApi instance is obtained in the constructor and shared
 * by every method. The token-taking methods pass the token to the API as the first argument, ahead
 * of the request body. None of these methods returns or waits for a value.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.service.impl;

import br.com.obnelia.pslibs.checkout_in_app.wallet.api.Configuration;
import br.com.obnelia.pslibs.checkout_in_app.wallet.api.WalletApi;
import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.Callback;
import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.ResponseListener;
import br.com.obnelia.pslibs.checkout_in_app.wallet.service.WalletService;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.CardsOneClickResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.CardsOneClickVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.Credentials;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PSCheckoutRequest;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PaymentCheckStatusResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PaymentCheckStatusVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PaymentOneClickResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.PlatformDataResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.RemoveCardVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.RestResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.SetupVO;

public class WalletServiceImpl implements WalletService {
    
    /**
     * Set only in the constructor; each service method relies on it being non-null.
     */
    private WalletApi walletApi;
    
    public WalletServiceImpl() {
    	// The API implementation comes from Configuration, so endpoints and conversion are decided
    	// there, not in this class.
    	walletApi = Configuration.getApi(WalletApi.class);
    }

    /**
     * @see br.com.obnelia.pslibs.checkout_in_app.wallet.service.WalletService
     */
    @Override
    public void login(SetupVO setupVO, Callback<Credentials> callback) {

        // The ResponseListener adapts the queued call's outcome to the caller's Callback; the same
        // wrapping is repeated in every method below.
        walletApi.login(setupVO).enqueue(new ResponseListener<Credentials>(callback));
    }

	@Override
	public void platformData(SetupVO setupVO, Callback<PlatformDataResponseVO> callback) {
		walletApi.platformData(setupVO).enqueue(new ResponseListener<PlatformDataResponseVO>(callback));
	}

	@Override
	public void forgotLogin(String email, Callback<RestResponseVO> callback) {
		walletApi.forgotLogin(email).enqueue(new ResponseListener<RestResponseVO>(callback));
	}

	@Override
	public void getListCards(String token, CardsOneClickVO cardsOneClickVO, Callback<CardsOneClickResponseVO> callback) {
		// The interface name getListCards maps to the API's cardsOneClick request.
		walletApi.cardsOneClick(token, cardsOneClickVO).enqueue(new ResponseListener<CardsOneClickResponseVO>(callback));
	}

	@Override
	public void oneClickPayment(String token, PSCheckoutRequest paymentOneClickVO, Callback<PaymentOneClickResponseVO> callback) {
		walletApi.oneClickPayment(token, paymentOneClickVO).enqueue(new ResponseListener<PaymentOneClickResponseVO>(callback));
	}

	@Override
	public void checkPaymentStatus(String token, PaymentCheckStatusVO paymentCheckStatusVO, Callback<PaymentCheckStatusResponseVO> callback) {
		walletApi.checkPaymentStatus(token, paymentCheckStatusVO).enqueue(new ResponseListener<PaymentCheckStatusResponseVO>(callback));
	}

	@Override
	public void removeCard(String token, RemoveCardVO removeCardVO, Callback<Void> callback) {
		// The Void type means the callback gets no response body, only the outcome of the call.
		walletApi.removeCard(token, removeCardVO).enqueue(new ResponseListener<Void>(callback));
	}
}
