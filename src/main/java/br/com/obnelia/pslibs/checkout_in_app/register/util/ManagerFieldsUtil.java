package br.com.obnelia.pslibs.checkout_in_app.register.util;

/**
 * Auxiliary class to perform some String manipulation
 */

public class ManagerFieldsUtil {

    /**
     * Helps to extract the DDD number in a given String
     *
     * @param value String to extract the DDD. Expects to receive posiiton [0,1] as the DDD
     * @return string containing the extracted DDD
     */
    public static String extractDDD(String value) {
        // Throws StringIndexOutOfBoundsException for input shorter than 2 characters. Example:
        // "11987654321" gives "11".
        return value.substring(0, 2);

    }

    /**
     * Helps to extract the phone number in a given String
     *
     * @param value String to extract the phone number. Expects to receive posiiton [2+] as the phone number
     * @return string containing the extracted phone number
     */
    public static String extractPhoneNumber(String value) {
        // Returns everything after the first two characters. "11987654321" gives "987654321", and
        // a 2-character input gives an empty string.
        return value.substring(2);

    }

}
