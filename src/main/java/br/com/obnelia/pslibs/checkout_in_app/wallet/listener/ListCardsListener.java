/*
 * Receives the result of listing cards: a CardsOneClickResponseVO on success, an error message on
 * failure, or an error with no details.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.listener;

import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.CardsOneClickResponseVO;

public interface ListCardsListener {
    void onError();
    void onSuccess(CardsOneClickResponseVO cardsOneClickResponseVO);
    void onFail(String errorMessage);
}
