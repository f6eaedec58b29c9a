package br.com.obnelia.pslibs.checkout_in_app.register.util;

/**
 * Auxiliary class containing constant values
 */

public class Constants {

    //Http Headers
    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";

    /**
     * Meant as the value for the HEADER_CONTENT_ENCODING header.
     */
    public static final String HEADER_CONTENT_ENCODING_VALUE = "gzip";

    public static final String STRING_SECURITY_SSL = "SSL";

}
