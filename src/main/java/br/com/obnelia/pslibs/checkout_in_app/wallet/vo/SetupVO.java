/*
 * Immutable request body whose five credential and device fields serialize under the JSON names
 * email, password, deviceModel, imei and hash. The seller is stored through the inherited
 * BaseResquestVO setter.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.vo;

import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.SellerVO;
import com.google.gson.annotations.SerializedName;

public class SetupVO extends BaseResquestVO {

    @SerializedName("email")
    private final String mEmail;

    @SerializedName("password")
    private final String mPassword;

    @SerializedName("deviceModel")
    private final String mDeviceModel;

    @SerializedName("imei")
    private final String mImei;

    @SerializedName("hash")
    private final String mHash;

    /**
     * The parameters put imei before deviceModel, unlike the field order, so callers must follow
     * the parameter order.
     */
    public SetupVO(SellerVO sellerVO, String email, String password, String imei, String deviceModel, String hash) {
        super();
        setSellerVO(sellerVO);
        this.mEmail = email;
        this.mPassword = password;
        this.mDeviceModel = deviceModel;
        this.mImei = imei;
        this.mHash = hash;
    }
}
