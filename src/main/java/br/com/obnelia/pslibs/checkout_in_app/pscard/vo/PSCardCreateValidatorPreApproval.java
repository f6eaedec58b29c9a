/*
 * Carries card, seller and token strings between Android components as a Parcelable. The public
 * constructor builds the SellerVO from an email and a token. The Parcel constructor rebuilds the
 * SellerVO from the first two strings that writeToParcel writes, then reads six card strings in a
 * fixed order. CREATOR is the hook Android uses to rebuild instances from a Parcel.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.vo;

import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.SellerVO;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable carrier for the card data. Sellers' email and token are wrapped into a SellerVO when
 * built through the public constructor.
 */
public class PSCardCreateValidatorPreApproval implements Parcelable {

    /**
     * Holds the class's simple name as a public constant; nothing inside this class uses it.
     */
    public static final String IDENTIFIER = "PSCardCreateValidatorPreApproval";

    /**
     * Only the seller's email and token survive parceling, because writeToParcel writes just those
     * two values from this object.
     */
    private SellerVO sellerVO;

    private String authToken;
    private String holderName;
    private String creditCardBrand;
    private String expirationDate;
    private String dfTokenTransient;
    private String holderNumber;

    public String getAuthToken () {

        return authToken;
    }

    public void setAuthToken (String authToken) {

        this.authToken = authToken;
    }

    public String getCreditCardBrand () {

        return creditCardBrand;
    }

    public void setCreditCardBrand (String creditCardBrand) {

        this.creditCardBrand = creditCardBrand;
    }

    public String getExpirationDate () {

        return expirationDate;
    }

    public void setExpirationDate (String expirationDate) {

        this.expirationDate = expirationDate;
    }

    public String getDfTokenTransient () {

        return dfTokenTransient;
    }

    public void setDfTokenTransient (String dfTokenTransient) {

        this.dfTokenTransient = dfTokenTransient;
    }

    public String getHolderName () {

        return holderName;
    }

    public void setHolderName (String holderName) {

        this.holderName = holderName;
    }

    public SellerVO getSellerVO () {

        return sellerVO;
    }

    public void setSellerVO (SellerVO sellerVO) {

        this.sellerVO = sellerVO;
    }

    public String getHolderNumber () {

        return holderNumber;
    }

    public void setHolderNumber (String holderNumber) {

        this.holderNumber = holderNumber;
    }

    /**
     * The order of this signature differs from the parcel order (here creditCardBrand comes before
     * holderName, while the parcel writes holderName first), so match arguments by name; all are
     * Strings and a swap still compiles.
     */
    public PSCardCreateValidatorPreApproval (String sellerEmail, String sellerToken, String authToken, String creditCardBrand, String holderName, String expirationDate, String dfTokenTransient, String holderNumber) {

        this.sellerVO = new SellerVO(sellerEmail, sellerToken);
        this.authToken = authToken;
        this.creditCardBrand = creditCardBrand;
        this.holderName = holderName;
        this.expirationDate = expirationDate;
        this.dfTokenTransient = dfTokenTransient;
        this.holderNumber = holderNumber;
    }

    @Override
    public String toString () {

        // The seller is left out of this text; the other six fields are printed in parcel order.
        return "PSCardCreateValidatorPreApproval{" +
                "authToken='" + authToken + '\'' +
                ", holderName='" + holderName + '\'' +
                ", creditCardBrand='" + creditCardBrand + '\'' +
                ", expirationDate='" + expirationDate + '\'' +
                ", dfTokenTransient='" + dfTokenTransient + '\'' +
                ", holderNumber='" + holderNumber + '\'' +
                '}';
    }

    /**
     * Android calls createFromParcel to rebuild one instance and newArray to allocate arrays of
     * this type.
     */
    public static final Creator<PSCardCreateValidatorPreApproval> CREATOR = new Creator<PSCardCreateValidatorPreApproval>() {
        @Override
        public PSCardCreateValidatorPreApproval createFromParcel (Parcel in) {

            return new PSCardCreateValidatorPreApproval(in);
        }

        @Override
        public PSCardCreateValidatorPreApproval[] newArray (int size) {

            return new PSCardCreateValidatorPreApproval[size];
        }
    };

    /**
     * Reads must run in the same order as writeToParcel writes. Swapping two lines silently moves
     * values between fields, because all of them are Strings. The seller comes first, as its email
     * and token.
     */
    protected PSCardCreateValidatorPreApproval (Parcel in) {

        // Java evaluates arguments from left to right, so the first string read becomes the email
        // and the second the token, matching writeToParcel.
        sellerVO = new SellerVO(in.readString(), in.readString());
        authToken = in.readString();
        holderName = in.readString();
        creditCardBrand = in.readString();
        expirationDate = in.readString();
        dfTokenTransient = in.readString();
        holderNumber = in.readString();
    }

    @Override
    public int describeContents () {

        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {

        // Requires a non-null sellerVO. Both constructors set one, and it changes only through
        // setSellerVO.
        dest.writeString(sellerVO.getEmail());
        dest.writeString(sellerVO.getToken());
        // Write order must match the read order exactly: seller email, seller token, then auth
        // token, holder name, brand, expiration date, transient token and holder number.
        dest.writeString(authToken);
        dest.writeString(holderName);
        dest.writeString(creditCardBrand);
        dest.writeString(expirationDate);
        dest.writeString(dfTokenTransient);
        dest.writeString(holderNumber);
    }
}
