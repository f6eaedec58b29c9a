package br.com.obnelia.pslibs.checkout_in_app.pscard.util;

import android.text.Editable;
import android.text.Spanned;

/**
 * Card number: 13 to 16 digits passing the Luhn check. Input stops at 16 digits.
 */
public class CardNumberValidator implements Validator {

    private static final int MAX_LENGTH = 16;
    private String number = "";

    @Override
    public void afterTextChanged(Editable s) {
        number = s.toString().replaceAll("\\D", "");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return dest.length() - (dend - dstart) + (end - start) > MAX_LENGTH ? "" : null;
    }

    @Override
    public String getValue() {
        return number;
    }

    @Override
    public boolean isValid() {
        if (number.length() < 13 || number.length() > MAX_LENGTH) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
