/*
 * Checkout request built fluently by the caller: withReferenceCode sets the reference code and
 * withNewItem appends an ItemVO to the cart, each returning the same object. As a Parcelable it
 * carries only the pre-approval code, the reference code and the cart items, written and read in
 * that order. The hash and the seller inherited from BaseResquestVO are left out, so they are null
 * after a Parcel round trip.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Model that retrieves checkout request information info (ie: list of items, reference code, hash)
 */
public class PSCheckoutRequest extends BaseResquestVO implements Serializable, Parcelable {

    private String preApprovalCode;

    private String referenceCode;

    private String hash;

    /**
     * Starts as an empty list so withNewItem can add at once; after setCartItems(null),
     * withNewItem would throw NullPointerException.
     */
    private List<ItemVO> cartItems = new ArrayList<>();

    public PSCheckoutRequest(){
    }

    protected PSCheckoutRequest(Parcel in) {
        preApprovalCode = in.readString();
        referenceCode = in.readString();
        // Each item is rebuilt through ItemVO.CREATOR.
        cartItems = in.createTypedArrayList(ItemVO.CREATOR);
    }

    public static final Creator<PSCheckoutRequest> CREATOR = new Creator<PSCheckoutRequest>() {
        @Override
        public PSCheckoutRequest createFromParcel(Parcel in) {
            return new PSCheckoutRequest(in);
        }

        @Override
        public PSCheckoutRequest[] newArray(int size) {
            return new PSCheckoutRequest[size];
        }
    };

    public String getPreApprovalCode() {
        return preApprovalCode;
    }

    public void setPreApprovalCode(String preApprovalCode) {
        this.preApprovalCode = preApprovalCode;
    }

    public String getReferenceCode() {
        return referenceCode;
    }

    public void setReferenceCode(String referenceCode) {
        this.referenceCode = referenceCode;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public List<ItemVO> getCartItems() {
        return cartItems;
    }

    public void setCartItems(List<ItemVO> cartItems) {
        this.cartItems = cartItems;
    }

    public PSCheckoutRequest withReferenceCode(String referenceCode){
        this.referenceCode = referenceCode;
        return this;
    }

    /**
     * For example, withNewItem("Shirt", "2", 59.9, "1") adds one item with quantity text "2" and
     * amount 59.9.
     */
    public PSCheckoutRequest withNewItem(String description, String quantity, Double amount, String id){
        this.cartItems.add(new ItemVO(description, quantity, amount, id));
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match PSCheckoutRequest(Parcel).
        dest.writeString(preApprovalCode);
        dest.writeString(referenceCode);
        dest.writeTypedList(cartItems);
    }
}
