/*
 * One cart item, carried between components either as Serializable or as Parcelable. writeToParcel
 * writes description, quantity, amount and id as four strings, and the Parcel constructor reads
 * them back in the same order, turning the amount text into a Double.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Entity used to store a product information
 */
public class ItemVO implements Parcelable, Serializable {

    private String description;

    /**
     * Quantity is kept as text, not as a number.
     */
    private String quantity;

    private Double amount;

    private String id;

    public ItemVO() {
    }

    public ItemVO(String description, String quantity, Double amount, String id) {
        this.description = description;
        this.quantity = quantity;
        this.amount = amount;
        this.id = id ;
    }

    public ItemVO(Parcel in) {
        description = in.readString();
        quantity = in.readString();
        // amount travels as text. A null amount is written as "null" and is read back as null.
        String amountText = in.readString();
        // new Double parses the text, so "12.5" becomes 12.5; text that is neither numeric nor
        // "null" throws NumberFormatException.
        amount = "null".equals(amountText) ? null : new Double(amountText);
        id = in.readString();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public ItemVO createFromParcel(Parcel in) {
            return new ItemVO(in);
        }

        @Override
        public ItemVO[] newArray(int size) {
            return new ItemVO[size];
        }
    };

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "ItemVO{" +
                "id='" + id + '\'' +
                ", description='" + description + '\'' +
                ", quantity=" + quantity +
                ", amount=" + amount +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(description);
        dest.writeString(quantity);
        // Concatenating with "" turns 12.5 into "12.5" and a null amount into "null", the two
        // forms the reader handles.
        dest.writeString("" + amount);
        dest.writeString(id);
    }

}
