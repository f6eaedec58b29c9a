/*
 * Request body with the seller, card details, a durable token, a CVV and a hash, each written by
 * Gson under the key named in its annotation. It mirrors ValidatorTransactionVO but sends
 * dfTokenDurable and cvv in place of dfTokenTransient. The class has no toString of its own, so
 * printing one shows only the default object text.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.vo;

import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.SellerVO;
import com.google.gson.annotations.SerializedName;

public class ValidatorTransactionCvvVO extends BaseResquestVO {

    @SerializedName ("hash")
    private String hash;

    @SerializedName ("expirationDate")
    private String expirationDate;

    @SerializedName ("creditCardBrand")
    private String creditCardBrand;

    @SerializedName ("holderName")
    private String holderName;

    @SerializedName ("dfTokenDurable")
    private String dfTokenDurable;

    @SerializedName ("cvv")
    private String cvv;

    /**
     * Hash is the last parameter but the first field assigned. All seven parameters are Strings,
     * so swapping two of them, for example cvv and hash, compiles and sends each value under the
     * other's key.
     */
    public ValidatorTransactionCvvVO (SellerVO sellerVO,
                                      String expirationDate,
                                      String creditCardBrand,
                                      String holderName,
                                      String dfTokenDurable,
                                      String cvv,
                                      String hash) {

        // The seller goes through the inherited setter because BaseResquestVO keeps the field
        // private; Gson then writes it under "seller".
        setSellerVO(sellerVO);
        this.hash = hash;
        this.expirationDate = expirationDate;
        this.creditCardBrand = creditCardBrand;
        this.holderName = holderName;
        this.dfTokenDurable = dfTokenDurable;
        this.cvv = cvv;
    }

    public String getHash () {

        return hash;
    }

    public void setHash (String hash) {

        this.hash = hash;
    }

    public String getExpirationDate () {

        return expirationDate;
    }

    public void setExpirationDate (String expirationDate) {

        this.expirationDate = expirationDate;
    }

    public String getCreditCardBrand () {

        return creditCardBrand;
    }

    public void setCreditCardBrand (String creditCardBrand) {

        this.creditCardBrand = creditCardBrand;
    }

    public String getHolderName () {

        return holderName;
    }

    public void setHolderName (String holderName) {

        this.holderName = holderName;
    }

    public String getDfTokenDurable () {

        return dfTokenDurable;
    }

    public void setDfTokenDurable (String dfTokenDurable) {

        this.dfTokenDurable = dfTokenDurable;
    }

    public String getCvv () {

        return cvv;
    }

    public void setCvv (String cvv) {

        this.cvv = cvv;
    }
}
