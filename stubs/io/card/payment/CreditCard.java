// Stand-in for card.io CreditCard: a scanned card (the caller reads only its number).
package io.card.payment;

import android.os.Parcel;
import android.os.Parcelable;

public class CreditCard implements Parcelable {
    public String cardNumber;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNumber);
    }

    public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel in) {
            CreditCard card = new CreditCard();
            card.cardNumber = in.readString();
            return card;
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };
}
