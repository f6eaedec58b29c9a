package br.com.obnelia.pslibs.checkout_in_app.pscard.util;

import android.text.Editable;
import android.text.Spanned;

import java.util.Calendar;

/**
 * Expiry typed as MM/YY (the "/" is added after the month). Valid when the month is 1 to 12 and
 * the month is not past. year keeps four digits.
 */
public class ExpiryValidator implements Validator {

    public int month;
    public int year;

    @Override
    public void afterTextChanged(Editable s) {
        String digits = s.toString().replaceAll("\\D", "");
        boolean full = digits.length() == 4;
        month = full ? Integer.parseInt(digits.substring(0, 2)) : 0;
        year = full ? 2000 + Integer.parseInt(digits.substring(2)) : 0;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String typed = source.subSequence(start, end).toString();
        if (dstart == 2 && dend == 2 && typed.length() > 0 && typed.charAt(0) != '/' && dest.toString().indexOf('/') < 0) {
            typed = "/" + typed;
        }
        return dest.length() - (dend - dstart) + typed.length() > 5 ? "" : typed;
    }

    @Override
    public String getValue() {
        return String.format("%02d/%02d", month, year % 100);
    }

    @Override
    public boolean isValid() {
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        return month >= 1 && month <= 12
                && (year > thisYear || year == thisYear && month >= now.get(Calendar.MONTH) + 1);
    }
}
