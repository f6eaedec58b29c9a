/*
 * Serializable record of one stored wallet card: wallet id, operator, holder data, display number,
 * template code, expiry, tokens and status flags. A protected constructor rebuilds it from a
 * Parcel by reading the fields in a fixed order. Identity rests on only four fields (template
 * code, holder number, holder name and pre-approval code), compared without regard to case.
 * hashCode hashes the same four lowercased, so equal cards land in the same hash bucket.
 */
package br.com.obnelia.pslibs.checkout_in_app.wallet.vo;

import android.os.Parcel;

import java.io.Serializable;
import java.util.Locale;

/**
 * Model that retrieves Credit Card information
 */
public class CreditCardVO implements Serializable {

    private String walletId;

    private String operator;

    private String holderNumber;

    private String holderName;

    private String holderCpf;

    private String displayNumber;

    private String codTemplate;

    private String dateExpiration;

    private String dfToken;

    private String ccHash;

    private boolean blackList;

    private String preApprovalCode;

    private boolean freshNew;

    private boolean expired;

    /**
     * Reads ten strings and two byte-encoded booleans in this exact order; whatever wrote the
     * Parcel must use the same sequence, or each field receives its neighbour's value.
     */
    protected CreditCardVO(Parcel in) {
        walletId = in.readString();
        operator = in.readString();
        holderNumber = in.readString();
        holderName = in.readString();
        holderCpf = in.readString();
        displayNumber = in.readString();
        codTemplate = in.readString();
        dateExpiration = in.readString();
        dfToken = in.readString();
        ccHash = in.readString();
        // Booleans arrive as one byte: 0 gives false, any other value true.
        blackList = in.readByte() != 0;
        preApprovalCode = in.readString();
        // expired is not part of the Parcel, so a card rebuilt this way always has expired false.
        freshNew = in.readByte() != 0;
    }

    public CreditCardVO() {
    }

    public String getWalletId() {
        return walletId;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getHolderNumber() {
        return holderNumber;
    }

    public void setHolderNumber(String holderNumber) {
        this.holderNumber = holderNumber;
    }

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public String getHolderCpf() {
        return holderCpf;
    }

    public void setHolderCpf(String holderCpf) {
        this.holderCpf = holderCpf;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }

    public void setDisplayNumber(String displayNumber) {
        this.displayNumber = displayNumber;
    }

    public String getCodTemplate() {
        return codTemplate;
    }

    public void setCodTemplate(String codTemplate) {
        this.codTemplate = codTemplate;
    }

    public String getDateExpiration() {
        return dateExpiration;
    }

    public void setDateExpiration(String dateExpiration) {
        this.dateExpiration = dateExpiration;
    }

    public String getDfToken() {
        return dfToken;
    }

    public void setDfToken(String dfToken) {
        this.dfToken = dfToken;
    }

    public String getCcHash() {
        return ccHash;
    }

    public void setCcHash(String ccHash) {
        this.ccHash = ccHash;
    }

    public String getPreApprovalCode() {
        return preApprovalCode;
    }

    public void setPreApprovalCode(String preApprovalCode) {
        this.preApprovalCode = preApprovalCode;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass rather than instanceof means an instance of a subclass never equals a
        // plain CreditCardVO.
        if (o == null || getClass() != o.getClass()) return false;

        CreditCardVO that = (CreditCardVO) o;

        if (!codTemplate.equalsIgnoreCase(that.codTemplate)) return false;
        if (!holderNumber.equalsIgnoreCase(that.holderNumber)) return false;
        if (!holderName.equalsIgnoreCase(that.holderName)) return false;
        return preApprovalCode.equalsIgnoreCase(that.preApprovalCode);

    }

    /**
     * Built from the same four fields as equals, so they must be non-null here too. codTemplate,
     * holderNumber, holderName and preApprovalCode are lowercased, so values that differ only in
     * case hash alike.
     */
    @Override
    public int hashCode() {
        // Locale.ROOT keeps lowercasing the same under every device locale; under a Turkish locale
        // "I" would otherwise become a dotless i and change the hash.
        int result = codTemplate.toLowerCase(Locale.ROOT).hashCode();
        result = 31 * result + holderNumber.toLowerCase(Locale.ROOT).hashCode();
        result = 31 * result + holderName.toLowerCase(Locale.ROOT).hashCode();
        result = 31 * result + preApprovalCode.toLowerCase(Locale.ROOT).hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Prints every field, holder CPF, tokens and card hash included, so whatever receives this
        // string receives that data too.
        return "CreditCardVO{" +
                "walletId='" + walletId + '\'' +
                ", operator='" + operator + '\'' +
                ", holderNumber='" + holderNumber + '\'' +
                ", holderName='" + holderName + '\'' +
                ", holderCpf='" + holderCpf + '\'' +
                ", displayNumber='" + displayNumber + '\'' +
                ", codTemplate='" + codTemplate + '\'' +
                ", dateExpiration='" + dateExpiration + '\'' +
                ", dfToken='" + dfToken + '\'' +
                ", ccHash='" + ccHash + '\'' +
                ", blackList=" + blackList +
                ", preApprovalCode='" + preApprovalCode + '\'' +
                ", freshNew=" + freshNew +
                ", expired=" + expired +
                '}';
    }

    public void setFreshNew(boolean freshNew) {
        this.freshNew = freshNew;
    }

    public boolean isFreshNew() {
        return freshNew;
    }
}
