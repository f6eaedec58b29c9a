package br.com.obnelia.pslibs.checkout_in_app.wallet.service;

import br.com.obnelia.pslibs.checkout_in_app.wallet.listener.Callback;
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

/**
 * Wallet operations whose results arrive through the given Callback rather than a return value,
 * since every method is void. Methods from getListCards onward take a token as the first argument
 * and pass it to the API together with the request body.
 */
public interface WalletService {
	
	/**
	 * @param setupDevice Dados do dispositivo enviados ao serviço de login.
	 *
	 */
	void login(SetupVO setupDevice, Callback<Credentials> callback);
	
	/**
	 * @param postPlatformData Dados do dispositivo enviados ao serviço de dados da plataforma.
	 *
	 */
	void platformData(SetupVO postPlatformData, Callback<PlatformDataResponseVO> callback);
	
	/**
	 * Serviço utilizado para recuperação de login a partir do email informado.
	 *
	 */
	void forgotLogin(String email, Callback<RestResponseVO> callback);

	/**
	 * Serviço utilizado para listar os cartões do usuario.
	 *
	 */
	void getListCards(String token, CardsOneClickVO postCardsOneClick, Callback<CardsOneClickResponseVO> callback);

	/**
	 * Serviço utilizado para realizar o pagamento de uma transação.
	 *
	 */
	void oneClickPayment(String token, PSCheckoutRequest paymentOneClick, Callback<PaymentOneClickResponseVO> callback);

	/**
	 * Serviço utilizado para retornar o status referente ao pedido enviado
	 *
	 */
	void checkPaymentStatus(String token, PaymentCheckStatusVO postPaymentCheckStatus, Callback<PaymentCheckStatusResponseVO> callback);

	/**
	 * Serviço utilizado para remover cartões.
	 *
	 */
	void removeCard(String token, RemoveCardVO removeCard, Callback<Void> callback);

}
