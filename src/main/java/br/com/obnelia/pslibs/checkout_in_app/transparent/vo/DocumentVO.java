/*
 * Holds one identity document as a type and value pair with chainable setters.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

public class DocumentVO {

    String value;
    String type;

    /**
     * Package-private, so only classes in this package can create one.
     */
    DocumentVO(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public DocumentVO setValue(String value){
        this.value = value;
        return this;
    }

    public DocumentVO setType(String type){
        this.type = type;
        return this;
    }
}
