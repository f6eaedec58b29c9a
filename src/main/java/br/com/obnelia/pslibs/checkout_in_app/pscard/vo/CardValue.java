package br.com.obnelia.pslibs.checkout_in_app.pscard.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The card typed or scanned, handed from the scan screen to the entry form.
 */
public class CardValue implements Parcelable {

    private String cardNumber;
    private int expiryMonth;
    private int expiryYear;
    private String formatedDateExpiry;
    private String cvv;
    private String cardholderName;

    public CardValue() {
    }

    private CardValue(Parcel in) {
        cardNumber = in.readString();
        expiryMonth = in.readInt();
        expiryYear = in.readInt();
        formatedDateExpiry = in.readString();
        cvv = in.readString();
        cardholderName = in.readString();
    }

    public static final Creator<CardValue> CREATOR = new Creator<CardValue>() {
        @Override
        public CardValue createFromParcel(Parcel in) {
            return new CardValue(in);
        }

        @Override
        public CardValue[] newArray(int size) {
            return new CardValue[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNumber);
        dest.writeInt(expiryMonth);
        dest.writeInt(expiryYear);
        dest.writeString(formatedDateExpiry);
        dest.writeString(cvv);
        dest.writeString(cardholderName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLastFourDigitsOfCardNumber() {
        return cardNumber.substring(cardNumber.length() - 4);
    }

    /** All but the last four digits as "•". */
    public String getRedactedCardNumber() {
        return new String(new char[cardNumber.length() - 4]).replace('\0', '\u2022') + getLastFourDigitsOfCardNumber();
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public int getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(int expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public int getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(int expiryYear) {
        this.expiryYear = expiryYear;
    }

    public String getFormatedDateExpiry() {
        return formatedDateExpiry;
    }

    public void setFormatedDateExpiry(String formatedDateExpiry) {
        this.formatedDateExpiry = formatedDateExpiry;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }
}
