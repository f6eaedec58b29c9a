package br.com.obnelia.pslibs.checkout_in_app.wallet.vo;

import java.util.List;

/**
 * Entity used to store a list of cards (OneClick) response
 */
public class CardsOneClickResponseVO extends BaseResponseVO {

    /**
     * Has no initializer, so it stays null until set; check it before iterating.
     */
    private List<CreditCardVO> listCreditCardVO;

    public List<CreditCardVO> getListCreditCardVO() {
        return listCreditCardVO;
    }

    public void setListCreditCardVO(List<CreditCardVO> listCreditCardVO) {
        this.listCreditCardVO = listCreditCardVO;
    }
}
