package br.com.obnelia.pslibs.checkout_in_app.pscard.util;

import android.text.Editable;
import android.text.Spanned;

/**
 * A value of exactly the given length (the CVV: 3 digits, 4 for amex).
 */
public class FixedLengthValidator implements Validator {

    private int length;
    private String value = "";

    public FixedLengthValidator(int length) {
        this.length = length;
    }

    public void setFixedLenght(int length) {
        this.length = length;
    }

    @Override
    public void afterTextChanged(Editable s) {
        value = s.toString();
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return dest.length() - (dend - dstart) + (end - start) > length ? "" : null;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean isValid() {
        return value.length() == length;
    }
}
