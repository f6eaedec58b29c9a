/*
 * Contract for manual card entry: register an initial brand, look up the brand from a card number,
 * and keep the brand locally and in the flow.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.presenter;

import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.CardBrandResponseVO;

/**
 * Interface que define Métodos para controle de UI
 */
public interface EntryManualPresenter {

    void register();

    void checkCardBrand(String cardNumber);

    CardBrandResponseVO getCardBrand();

    void setCardBrand(CardBrandResponseVO cardBrand);

    void setFlowCardBrand(CardBrandResponseVO cardBrand);
}
