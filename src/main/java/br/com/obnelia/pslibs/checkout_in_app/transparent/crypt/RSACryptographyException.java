/*
 * Unchecked wrapper that carries JCA failures out of the RSA code; it is package-private, so only
 * code in this package can name the type.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.crypt;

class RSACryptographyException extends RuntimeException {
    public RSACryptographyException() {
        super();
    }

    public RSACryptographyException(String message, Throwable cause) {
        super(message, cause);
    }

    public RSACryptographyException(String message) {
        super(message);
    }

    public RSACryptographyException(Throwable cause) {
        super(cause);
    }
}
