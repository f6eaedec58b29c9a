/*
 * Display summary of a wallet card: brand, finalCard and template code, plus a lookup from the
 * brand to an image resource id through PSCardUtil.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.vo;

import br.com.obnelia.pslibs.checkout_in_app.pscard.util.PSCardUtil;

import java.util.Locale;

/**
 * Model that returns Card info
 */
public class PSWalletMainCardVO {

    private String cardBrand;

    private String finalCard;

    private String codTemplate;

    public String getCardBrand() {
        return cardBrand;
    }

    public void setCardBrand(String cartType) {
        this.cardBrand = cartType;
    }

    public String getFinalCard() {

        return finalCard;
    }

    public void setFinalCard(String cardCode) {
        this.finalCard = cardCode;
    }

    public String getCodTemplate() {
        return codTemplate;
    }

    public void setCodTemplate(String codTemplate) {
        this.codTemplate = codTemplate;
    }

    public int getImageResource() {
        // 0 is returned when no brand is set; otherwise the brand is lowercased with Locale.ROOT,
        // so "VISA" and "visa" resolve alike.
        int ret = 0;

        if (cardBrand != null) {
            ret = PSCardUtil.getCreditCardResourceFromFlag(cardBrand.toLowerCase(Locale.ROOT), false, false);
        }

        return ret;
    }

    @Override
    public String toString() {
        // codTemplate is left out of this text.
        return "PSWalletMainCardVO{" +
                "cardBrand='" + cardBrand + '\'' +
                ", finalCard='" + finalCard + '\'' +
                '}';
    }
}
