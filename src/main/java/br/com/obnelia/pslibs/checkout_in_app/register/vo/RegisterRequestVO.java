/*
 * Flattens a RegisterData and a RegisterConfig into a request body that Gson writes under the keys
 * in SerializedName. All work happens once, in the constructor. Values are copied, the register
 * and user types become strings, and the cellphone is split into parts. Nothing in the class
 * changes a field after construction.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.vo;

import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.SellerVO;
import br.com.obnelia.pslibs.checkout_in_app.register.util.ManagerFieldsUtil;
import br.com.obnelia.pslibs.checkout_in_app.register.view.helper.RegisterType;
import br.com.obnelia.pslibs.checkout_in_app.register.view.helper.UserType;
import br.com.obnelia.pslibs.ui.utils.StringUtils;

import com.google.gson.annotations.SerializedName;

public class RegisterRequestVO {

    @SerializedName("registerType")
    private final String mRegisterType;
    @SerializedName("seller")
    private SellerVO mSellerVO;
    @SerializedName("email")
    private final String mEmail;
    @SerializedName("password")
    private final String mPassword;
    @SerializedName("cpf")
    private final String mCPF;
    @SerializedName("cnpj")
    private final String mCNPJ;
    @SerializedName("companyName")
    private final String mCompanyName;
    @SerializedName("userName")
    private final String mUserName;
    @SerializedName("birthday")
    private String mBirthday;
    @SerializedName("ddd")
    private final String mDDD;
    @SerializedName("dddPhone")
    private final String mDDDPhone;
    @SerializedName("cellphone")
    private final String mCellphone;
    @SerializedName("phone")
    private final String mPhone;
    @SerializedName("userType")
    private String mUserType;
    @SerializedName("securityPhrase")
    private final String mSecurityPhrase;
    @SerializedName("billIdentification")
    private final String mBillIdentification;
    @SerializedName("businessCategory")
    private final int mBusinessCategory;
    @SerializedName("address")
    private final String mAddress;
    @SerializedName("addressNumber")
    private final String mAddressNumber;
    @SerializedName("addressDetails")
    private final String mAddressDetails;
    @SerializedName("district")
    private final String mDistrict;
    @SerializedName("city")
    private final String mCity;
    @SerializedName("state")
    private final String mGovState;
    @SerializedName("postalCode")
    private final String mPostalCode;
    @SerializedName("optIn")
    private final boolean mOptIn;

    @SerializedName("imei")
    private String mImei;
    @SerializedName("deviceModel")
    private String mDeviceModel;

    /**
     * Both arguments must be non-null, because each is dereferenced at once. RegisterData fields
     * that were never set are copied as null, 0 or false.
     */
    public RegisterRequestVO(RegisterData registerData, RegisterConfig registerConfig) {
        // Only RegisterType.BUYER gives BUYER. SELLER, 0, -1 or any other value gives SELLER.
        mRegisterType = registerConfig.getRegisterType() == RegisterType.BUYER ? "BUYER" : "SELLER";
        // Keeps the config's own SellerVO instance, which Gson writes as a nested object under
        // seller; a null seller stays null.
        mSellerVO = registerConfig.getSeller();

        mEmail = registerData.getEmail();
        mPassword = registerData.getPassword();
        mCPF = registerData.getCPF();
        mCNPJ = registerData.getCNPJ();
        mCompanyName = registerData.getCompanyName();
        mUserName = registerData.getUserName();
        mBirthday = registerData.getBirthDay();

        // The cellphone is split twice over: ddd and dddPhone come from the same call on the same
        // input, and so do cellphone and phone.
        mDDD = ManagerFieldsUtil.extractDDD(registerData.getCellphone());
        mDDDPhone = ManagerFieldsUtil.extractDDD(registerData.getCellphone());
        mCellphone = ManagerFieldsUtil.extractPhoneNumber(registerData.getCellphone());
        mPhone = ManagerFieldsUtil.extractPhoneNumber(registerData.getCellphone());

        // Unlike the register type, which is checked against RegisterType.BUYER, this check is
        // against UserType.INDIVIDUALS.
        mUserType = registerData.getUserType() == UserType.INDIVIDUALS ? "INDIVIDUALS" : "LEGAL_ENTITY";

        mSecurityPhrase = registerData.getSecurityPhrase();
        mBillIdentification = registerData.getBillIdentification();
        // Sent as a number, not a string.
        mBusinessCategory = registerData.getBusinessCategory();

        mAddress = registerData.getAddress();
        mAddressNumber = registerData.getAddressNumber();
        // Keeps an empty detail out of the body by storing null instead; the other address fields
        // are copied unchanged, empty or not.
        mAddressDetails = StringUtils.isEmpty(registerData.getAddressDetail()) ? null : registerData.getAddressDetail();
        mDistrict = registerData.getDistrict();
        mCity = registerData.getCity();
        mGovState = registerData.getGovState();
        mPostalCode = registerData.getPostalCode();
        // getOptIn returns a primitive, so a flag that was never set is sent as false.
        mOptIn = registerData.getOptIn();

        mImei = registerData.getImei();
        mDeviceModel = registerData.getDeviceModel();
    }

}
