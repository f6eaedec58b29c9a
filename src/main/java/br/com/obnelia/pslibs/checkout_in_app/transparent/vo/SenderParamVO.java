/*
 * Wraps a single SenderVO under one field named sender. It has no getter.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.vo;

public class SenderParamVO {
    private SenderVO sender;

    public SenderParamVO(SenderVO sender) {
        this.sender = sender;
    }

    public void setSender(SenderVO sender) {
        this.sender = sender;
    }
}
