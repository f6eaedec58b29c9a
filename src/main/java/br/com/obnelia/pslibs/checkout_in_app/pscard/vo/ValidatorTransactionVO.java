/*
 * Request body with the seller, card details, a transient token and a hash, each written by Gson
 * under its annotated key. It matches ValidatorTransactionCvvVO except that it sends
 * dfTokenTransient where that class sends dfTokenDurable and cvv.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.vo;

import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.SellerVO;
import com.google.gson.annotations.SerializedName;

public class ValidatorTransactionVO extends BaseResquestVO {

    @SerializedName ("hash")
    private String hash;

    @SerializedName ("expirationDate")
    private String expirationDate;

    @SerializedName ("creditCardBrand")
    private String creditCardBrand;

    @SerializedName ("holderName")
    private String holderName;

    /**
     * Sent under "dfTokenTransient"; this is the only field whose key differs from the CVV
     * request, apart from the cvv field that this class does not have.
     */
    @SerializedName ("dfTokenTransient")
    private String dfTokenTransient;

    /**
     * Hash is the last parameter but is assigned first. All parameters after the seller are
     * Strings, so arguments given in the wrong order still compile and are sent under the wrong
     * keys.
     */
    public ValidatorTransactionVO (SellerVO sellerVO, String expirationDate, String creditCardBrand, String holderName, String dfTokenTransient, String hash) {

        setSellerVO(sellerVO);
        this.hash = hash;
        this.expirationDate = expirationDate;
        this.creditCardBrand = creditCardBrand;
        this.holderName = holderName;
        this.dfTokenTransient = dfTokenTransient;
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

    public String getDfTokenTransient () {

        return dfTokenTransient;
    }

    public void setDfTokenTransient (String dfTokenTransient) {

        this.dfTokenTransient = dfTokenTransient;
    }
}
