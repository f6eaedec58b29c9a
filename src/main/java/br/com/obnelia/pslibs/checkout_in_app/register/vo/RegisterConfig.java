/*
 * Carries registration settings as a Parcelable: register type, card flag, app name and seller.
 * Builder.create passes the collected values to the public constructor, and writeToParcel and the
 * Parcel constructor then flatten and rebuild it. setRegisterType can change the current type
 * while getInitialRegisterType keeps the starting one. RegisterRequestVO reads the current type
 * and the seller when it builds the request.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.vo;

import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.SellerVO;
import android.os.Parcel;
import android.os.Parcelable;

public class RegisterConfig implements android.os.Parcelable {

    /**
     * RegisterRequestVO sends this value as BUYER only when it equals RegisterType.BUYER.
     */
    private int registerType;
    private boolean isCardRegister;
    private String appName;

    private SellerVO sellerVO;

    /**
     * Written to the Parcel and read back separately from registerType, so a type changed by
     * setRegisterType survives alongside the original.
     */
    private int initialRegisterType;

    public RegisterConfig(int registerType, boolean isCardRegister, String appName, SellerVO sellerVO) {
        this.registerType = registerType;

        //Keep the initial register type, since setRegisterType may change registerType later.
        this.initialRegisterType = registerType;

        this.isCardRegister = isCardRegister;
        this.appName = appName;

        this.sellerVO = sellerVO;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in RegisterConfig(Parcel): appName, registerType,
        // card flag, initialRegisterType, seller email and token. A mismatch reads fields into the
        // wrong slots.
        dest.writeString(appName);
        dest.writeInt(registerType);
        dest.writeByte(isCardRegister ? (byte) 1 : (byte) 0);
        dest.writeInt(initialRegisterType);
        // SellerVO is not Parcelable, so it travels as its two strings; a null seller as two nulls.
        dest.writeString(sellerVO != null ? sellerVO.getEmail() : null);
        dest.writeString(sellerVO != null ? sellerVO.getToken() : null);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    protected RegisterConfig(Parcel in) {
        appName = in.readString();
        registerType = in.readInt();
        isCardRegister = in.readByte() != 0;
        initialRegisterType = in.readInt();
        String sellerEmail = in.readString();
        String sellerToken = in.readString();
        // A seller is rebuilt if either string came back non-null. Only two nulls, which is what a
        // null seller writes, restore null, so a seller whose email and token were both null also
        // comes back as null.
        sellerVO = sellerEmail != null || sellerToken != null ? new SellerVO(sellerEmail, sellerToken) : null;
    }

    /**
     * Required by Parcelable. createFromParcel delegates to the Parcel constructor, and newArray
     * returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<RegisterConfig> CREATOR = new
            Parcelable.Creator<RegisterConfig>() {
                public RegisterConfig createFromParcel(Parcel source) {
                    return new RegisterConfig(source);
                }

                public RegisterConfig[] newArray(int size) {
                    return new RegisterConfig[size];
                }
            };

    public void setRegisterType(int registerType) {
        this.registerType = registerType;
    }

    public int getRegisterType() {
        return registerType;
    }

    public int getInitialRegisterType() {
        return initialRegisterType;
    }

    public boolean isCardRegisterOn() {
        return isCardRegister;
    }

    public String getAppName() {
        return appName;
    }

    public SellerVO getSeller(){
        return sellerVO;
    }

    /**
     * Collects values before creating a config. Fields that are never set keep Java defaults:
     * register type 0, card flag false, app name and seller null.
     */
    public static class Builder {

        private int nestedRegisterType;
        private boolean nestedIsCardRegister;
        private String nestedAppName;

        private SellerVO nestedSeller;

        public Builder setRegisterType(int registerType) {
            nestedRegisterType = registerType;
            return this;
        }

        /**
         * Takes no argument, so the card flag can only be turned on; leaving it false needs a
         * Builder on which this was never called.
         */
        public Builder setCardRegisterOn() {
            nestedIsCardRegister = true;
            return this;
        }

        public Builder setAppName(String appName) {
            nestedAppName = appName;
            return this;
        }

        /**
         * Always builds a new SellerVO, even when both strings are null. Such a seller is still
         * written to the Parcel as two nulls and comes back as null.
         */
        public Builder setSeller(String sellerEmail, String sellerToken){
            nestedSeller = new SellerVO(sellerEmail, sellerToken);
            return this;
        }

        /**
         * Each call makes a new config from the current values, so one Builder can create several
         * configs; these share the same SellerVO instance.
         */
        public RegisterConfig create() {
            return new RegisterConfig(nestedRegisterType, nestedIsCardRegister, nestedAppName, nestedSeller);
        }

    }

}
