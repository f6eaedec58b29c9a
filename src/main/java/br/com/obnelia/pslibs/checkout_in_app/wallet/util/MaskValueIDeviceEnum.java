package br.com.obnelia.pslibs.checkout_in_app.wallet.util;

/**
 * Device values sent to the server, kept to the characters each one allows.
 */
public enum MaskValueIDeviceEnum {

    MODEL("[^A-Za-z0-9 ._-]");

    private final String notAllowed;

    MaskValueIDeviceEnum(String notAllowed) {
        this.notAllowed = notAllowed;
    }

    public String getMask(String value) {
        return value.replaceAll(notAllowed, "").trim();
    }
}
