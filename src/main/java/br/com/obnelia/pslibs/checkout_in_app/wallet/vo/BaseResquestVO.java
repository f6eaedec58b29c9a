package br.com.obnelia.pslibs.checkout_in_app.wallet.vo;

import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.SellerVO;
import com.google.gson.annotations.SerializedName;

/**
 * Base entity that defines a generic structure for backend REST calls
 */
public class BaseResquestVO {

    /**
     * Gson reads and writes this under the JSON key "seller", so the Java field can be renamed
     * without changing the payload.
     */
    @SerializedName("seller")
    private SellerVO sellerVO;

    public SellerVO getSellerVO() {
        return sellerVO;
    }

    public void setSellerVO(SellerVO sellerVO) {
        this.sellerVO = sellerVO;
    }

}
