package br.com.obnelia.pslibs.checkout_in_app.wallet.vo;

import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.SellerVO;

/**
 * Entity used to store a list of cards (OneClick) request
 */
public class CardsOneClickVO extends BaseResquestVO{

    /**
     * The seller is the only data this request carries.
     */
    public CardsOneClickVO(SellerVO sellerVO) {
        setSellerVO(sellerVO);
    }
}
