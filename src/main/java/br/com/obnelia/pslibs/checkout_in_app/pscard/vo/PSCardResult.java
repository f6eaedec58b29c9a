/*
 * Plain holder of six card result strings, with getters, setters and a toString that prints every
 * field. Only the default constructor exists, so every field stays null until its setter runs.
 * Both finalCard and maskedFinalCard are stored as given; nothing here derives one from the other.
 */
package br.com.obnelia.pslibs.checkout_in_app.pscard.vo;

public class PSCardResult {

    private String dfTransientToken;
    private String finalCard;
    private String brand;
    private String dateValidity;
    private String maskedFinalCard;
    private String holderName;

    public String getDfTransientToken () {

        return dfTransientToken;
    }

    public void setDfTransientToken (String dfTransientToken) {

        this.dfTransientToken = dfTransientToken;
    }

    public String getFinalCard () {

        return finalCard;
    }

    public void setFinalCard (String finalCard) {

        this.finalCard = finalCard;
    }

    public String getBrand () {

        return brand;
    }

    public void setBrand (String brand) {

        this.brand = brand;
    }

    public String getMaskedFinalCard () {

        return maskedFinalCard;
    }

    public void setMaskedFinalCard (String maskedFinalCard) {

        this.maskedFinalCard = maskedFinalCard;
    }

    public String getDateValidity () {

        return dateValidity;
    }

    public void setDateValidity (String dateValidity) {

        this.dateValidity = dateValidity;
    }

    public String getHolderName () {

        return holderName;
    }

    public void setHolderName (String holderName) {

        this.holderName = holderName;
    }

    @Override
    public String toString () {

        // Every field, including the transient token, appears in the text, and a field that is
        // unset prints as null.
        return "PSCardResult{" +
                "dfTransientToken='" + dfTransientToken + '\'' +
                ", finalCard='" + finalCard + '\'' +
                ", brand='" + brand + '\'' +
                ", dateValidity='" + dateValidity + '\'' +
                ", maskedFinalCard='" + maskedFinalCard + '\'' +
                ", holderName='" + holderName + '\'' +
                '}';
    }
}
