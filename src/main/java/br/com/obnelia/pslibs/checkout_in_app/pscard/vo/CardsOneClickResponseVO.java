/*
 * Response holding a list of card entries that Gson fills from the key "listCreditCardVO"; the
 * list stays null when the key is absent.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CardsOneClickResponseVO extends BaseResponseVO {

    @SerializedName ("listCreditCardVO")
    private List<CreditCardVO> listCreditCardVO;

    public List<CreditCardVO> getListCreditCardVO () {

        return listCreditCardVO;
    }

    public void setListCreditCardVO (List<CreditCardVO> listCreditCardVO) {

        this.listCreditCardVO = listCreditCardVO;
    }
}
