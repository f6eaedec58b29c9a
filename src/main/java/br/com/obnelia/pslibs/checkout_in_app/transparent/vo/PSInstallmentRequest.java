package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

public class PSInstallmentRequest {

    private SellerVO seller;
    private String amount;
    private String cardBrand;

    public void setSeller(SellerVO seller) {
        this.seller = seller;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCardBrand(String cardBrand) {
        this.cardBrand = cardBrand;
    }
}
