package br.com.obnelia.pslibs.checkout_in_app.register.util;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Some basic validations methods.
 */

public class Validation {

    ///TODO: THIS LIST COULD COME FROM CALL
    private static String[] sInvalidCpfList = {"00000000000", "11111111111", "22222222222",
            "33333333333", "44444444444", "55555555555", "66666666666",
            "77777777777", "88888888888", "99999999999"};

    /**
     * Returns false when the input has fewer than 11 characters.
     */
    public static boolean validateCPF(String cpf) {
        int firstSum = 0;
        int secondSum = 0;
        int calculatedFirstDigit = 0;
        int calculatedSecondDigit = 0;

        //CPF must have 11 digits
        if (cpf.length() < 11)
            return false;

        //Search invalid CPF in array
        int res = Arrays.binarySearch(sInvalidCpfList, cpf);
        // binarySearch needs sInvalidCpfList to stay sorted. Numbers with all digits equal pass
        // the check-digit math, so they are rejected here.
        if (res >= 0)
            return false;

        // Both check digit sums are built in a single pass
        for (int nCount = 0; nCount < cpf.length() - 1; nCount++) {
            // Weights 10 down to 2 over the first nine digits build the first sum. Weights 11 down
            // to 2 over the first ten digits build the second.
            if (nCount < 9)
                firstSum += (10 - nCount) * Character.getNumericValue(cpf.charAt(nCount));
            secondSum += (11 - nCount) * Character.getNumericValue(cpf.charAt(nCount));
        }

        // Remainder 0 or 1 maps to digit 0, otherwise 11 minus the remainder. Example: a remainder
        // of 7 gives digit 4.
        if (firstSum % 11 < 2)
            calculatedFirstDigit = 0;
        else
            calculatedFirstDigit = 11 - (firstSum % 11);

        if (secondSum % 11 < 2)
            calculatedSecondDigit = 0;
        else
            calculatedSecondDigit = 11 - (secondSum % 11);

        return (Character.getNumericValue(cpf.charAt(9)) == calculatedFirstDigit && Character.getNumericValue(cpf.charAt(10)) == calculatedSecondDigit);
    }

    /**
     * Returns false when the input has fewer than 14 characters. Unlike CPF, there is no list of
     * repeated-digit numbers.
     */
    public static boolean validateCNPJ(String doc) {
        // The first weights cover the 12 base digits. The second set starts with an extra 6 and
        // covers 13 digits, so the first check digit feeds into the second.
        int[] cnpjWeight1 = {5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};
        int[] cnpjWeight2 = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};
        int sum = 0;
        int dv1 = 0;
        int dv2 = 0;

        if (doc.length() < 14)
            return false;

        for (int nCount = 0; nCount < cnpjWeight1.length; nCount++) {
            sum += cnpjWeight1[nCount] * Character.getNumericValue(doc.charAt(nCount));
        }

        // Same rule as CPF: remainder 0 or 1 gives 0, otherwise 11 minus the remainder.
        if (sum % 11 < 2)
            dv1 = 0;
        else
            dv1 = 11 - (sum % 11);

        sum = 0;

        for (int nCount = 0; nCount < cnpjWeight2.length; nCount++) {
            sum += cnpjWeight2[nCount] * Character.getNumericValue(doc.charAt(nCount));
        }

        if (sum % 11 < 2)
            dv2 = 0;
        else
            dv2 = 11 - (sum % 11);

        System.out.println("Doc: " + doc + " DV1: " + dv1 + " DV2: " + dv2); //TODO: remove from productive code
        return (Character.getNumericValue(doc.charAt(12)) == dv1 && Character.getNumericValue(doc.charAt(13)) == dv2);

    }


    /**
     * Verify if is given a full_name
     *
     * @param value value to be verified
     * @return true if value contains first and last name
     */
    public static boolean isFullName(String value) {

        // Needs at least two words separated by single whitespace, with at most one whitespace at
        // either end. "Ana Silva" matches; "Ana" and "Ana  Silva" do not.
        Pattern pattern = Pattern.compile("^\\s?\\S+(\\s\\S+)+\\s?$");
        Matcher matcher = pattern.matcher(value);

        return matcher.find();

    }

    /**
     * Verify if is given a area_code
     *
     * @param value value to be verified
     * @return true if value is a valid area_code
     */
    public static boolean isAreaCode(String value) {

        Pattern pattern = Pattern.compile("^([1-9][1-9])$");
        Matcher matcher = pattern.matcher(value);

        return matcher.find();

    }


    /**
     * Verify if is given a phone number
     *
     * @param value value to be verified
     * @return true if value contains a valid phone number
     */
    public static boolean isMobilePhoneNumber(String value) {

        // At least seven characters: all after the first must be digits, and the first must not be
        // 0 to 5. "987654321" matches; "387654321" does not.
        Pattern pattern = Pattern.compile("^[^0-5][\\d]{6,}$");
        Matcher matcher = pattern.matcher(value);

        return matcher.find();

    }

    public static boolean isValidAddress(String value) {
        // Only a minimum length of two is checked, and a null value throws.
        return (value.length() >= 2);
    }

}
