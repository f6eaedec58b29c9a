package br.com.obnelia.pslibs.checkout_in_app.wallet.api;

/**
 * Classe de requisições para o WS de Wallet.
 * 
 */
public class WalletLibApp {

	/**
	 * Cria um adaptador REST para que possa ser utilizando a interface 
	 * {@link WalletApi} para chamada de serviços REST.
	 * 
	 * @return implementação da interface {@link WalletApi}
	 */
	public static WalletApi getApi() {
		// No caching is done here; the instance comes from Configuration on every call.
		return Configuration.getApi(WalletApi.class);
	}

}
