/*
 * Package-private base for request bodies, carrying the seller object that Gson writes under the
 * JSON key "seller" for each subclass.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.vo;

import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.SellerVO;
import com.google.gson.annotations.SerializedName;

class BaseResquestVO {

    @SerializedName ("seller")
    private SellerVO sellerVO;

    public SellerVO getSellerVO () {

        return sellerVO;
    }

    public void setSellerVO (SellerVO sellerVO) {

        this.sellerVO = sellerVO;
    }
}
