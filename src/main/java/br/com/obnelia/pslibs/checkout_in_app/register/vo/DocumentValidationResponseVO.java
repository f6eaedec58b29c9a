/*
 * Extends the shared response with a document type, linked emails and a registration flag, all
 * filled by Gson from the keys named in SerializedName.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.vo;

import com.google.gson.annotations.SerializedName;

public class DocumentValidationResponseVO extends BaseResponseVO {


    @SerializedName("type")
    private String mType;
    @SerializedName("linkedEmails")
    private String[] mLinkedEmails;
    @SerializedName("registrationEnabled")
    private boolean mRegistrationEnabled;

    /**
     * Matches the raw string exactly: "CPF" gives DocumentType.CPF and "CNPJ" gives
     * DocumentType.CNPJ, while null, lowercase or any other text gives -1.
     */
    public int getType() {
        return "CPF".equals(mType)? DocumentType.CPF : ("CNPJ".equals(mType))? DocumentType.CNPJ: -1;
    }

    public String[] getLinkedEmails() {
        return mLinkedEmails;
    }


    public boolean isRegistrationEnabled() {
        return mRegistrationEnabled;
    }

}
