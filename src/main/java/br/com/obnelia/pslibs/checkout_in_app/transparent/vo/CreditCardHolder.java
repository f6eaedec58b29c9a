/*
 * Describes the card holder by name, birth date, phone and a list of identity documents; setters
 * return this so calls can be chained.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

import java.util.ArrayList;
import java.util.List;

public class CreditCardHolder{

    private String name;
    private String birthDate;
    private List<DocumentVO> documentList = new ArrayList<>();
    private PhoneVO phone;

    public CreditCardHolder(String name, String birthDate, PhoneVO phone, String documentType, String document) {
        this.name = name;
        this.birthDate = birthDate;
        this.phone = phone;
        // Seeds the list with one document built from the constructor arguments; DocumentVO takes
        // type first, then value.
        documentList.add(new DocumentVO(documentType, document));
    }

    public CreditCardHolder setName(String name){
        this.name = name;
        return this;
    }

    public CreditCardHolder setBirthDate(String date){
        this.birthDate = date;
        return this;
    }

    public CreditCardHolder setDocuments(List<DocumentVO> documentList){
        // Replaces the seeded list with the caller's list object, which drops the constructor's
        // document.
        this.documentList = documentList;
        return this;
    }

    public CreditCardHolder setPhone(PhoneVO phone){
        this.phone = phone;
        return this;
    }

}
