/*
 * Two distinct int constants that DocumentValidationResponseVO.getType returns.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.vo;

public class DocumentType {

    public static final int CPF  = 0x000010;
    public static final int CNPJ = 0x000020;

}
