package br.com.obnelia.pslibs.checkout_in_app.pscard;

import android.text.SpannableStringBuilder;

import br.com.obnelia.pslibs.checkout_in_app.pscard.util.CardNumberValidator;
import br.com.obnelia.pslibs.checkout_in_app.pscard.util.ExpiryValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The card rules the entry form rests on. */
@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {

    private static boolean valid(br.com.obnelia.pslibs.checkout_in_app.pscard.util.Validator validator, String text) {
        validator.afterTextChanged(new SpannableStringBuilder(text));
        return validator.isValid();
    }

    @Test
    public void cardNumberNeedsLuhnAndLength() {
        CardNumberValidator validator = new CardNumberValidator();
        assertTrue(valid(validator, "4111111111111111"));
        assertFalse(valid(validator, "4111111111111112"));
        assertTrue(valid(validator, "4111111111119"));
        assertFalse(valid(validator, "411111111117"));
        assertEquals("", validator.filter("5", 0, 1, new SpannableStringBuilder("4111111111111111"), 16, 16));
    }

    @Test
    public void expiryIsMonthAndYearNotPast() {
        ExpiryValidator validator = new ExpiryValidator();
        int year = Calendar.getInstance().get(Calendar.YEAR) % 100 + 1;
        assertTrue(valid(validator, "07/" + year));
        assertFalse(valid(validator, "13/" + year));
        assertFalse(valid(validator, "12/" + (year - 2)));
        assertEquals("/3", validator.filter("3", 0, 1, new SpannableStringBuilder("07"), 2, 2).toString());
    }
}
