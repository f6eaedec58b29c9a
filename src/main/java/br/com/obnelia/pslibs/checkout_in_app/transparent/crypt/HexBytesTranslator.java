/*
 * Converts between byte arrays and lowercase hex text with two characters per byte, which the RSA
 * code uses for its ciphertext. toHex and encodeHex give the same output, and fromHex reverses
 * them.
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.crypt;

import java.util.Locale;

public class HexBytesTranslator {

    private HexBytesTranslator() {

    }

    /**
     * Each signed byte is shifted into 0..255 and padded to two digits, so the output is exactly
     * twice the input length; for example {-1, 10} gives "ff0a".
     */
    public static String toHex(byte [] bytes) {
        StringBuffer stringBuffer = new StringBuffer(bytes.length * 2);
        int aux;
        for (int i = 0; i < bytes.length; i++) {
            aux = bytes[i];
            if (aux < 0)
                aux = 256 + aux;
            stringBuffer.append((aux < 16 ? "0" : "") + Integer.toHexString(aux));
        }
        return stringBuffer.toString();
    }


    /**
     * Expects hex text of even length; each pair is parsed in base 16 and narrowed to a byte, so
     * "ff" becomes -1.
     */
    public static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i += 2) {
            String str = hex.substring(i, i + 2).toUpperCase(Locale.ENGLISH);
            bytes[i / 2] = (byte) Integer.parseInt(str, 16);
        }
        return bytes;
    }

    public static String encodeHex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer(bytes.length * 2);
        int aux;

        for (int i = 0; i < bytes.length; i++) {
            aux = bytes[i];
            if (aux < 0)
                aux = 256 + aux;
            stringBuffer.append((aux < 16 ? "0" : "") + Integer.toHexString(aux));
        }

        return stringBuffer.toString();

    }

}
