package br.com.obnelia.pslibs.checkout_in_app.pscard;

import android.text.SpannableStringBuilder;

import br.com.obnelia.pslibs.checkout_in_app.pscard.util.CardNumberValidator;
import br.com.obnelia.pslibs.checkout_in_app.pscard.util.ExpiryValidator;
import br.com.obnelia.pslibs.checkout_in_app.pscard.util.FixedLengthValidator;
import br.com.obnelia.pslibs.checkout_in_app.transparent.crypt.HexBytesTranslator;
import br.com.obnelia.pslibs.checkout_in_app.transparent.crypt.RSACrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;

import javax.crypto.Cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The card rules the entry form (L20) and the DF tokenisation (L13, L14, L20) rest on. */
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
        assertEquals("4111111111111111", validator.getValue());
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
        assertEquals(7, validator.month);
        assertEquals(2000 + year, validator.year);
        assertEquals("07/" + year, validator.getValue());
        assertFalse(valid(validator, "13/" + year));
        assertFalse(valid(validator, "12/" + (year - 2)));
        assertEquals("/3", validator.filter("3", 0, 1, new SpannableStringBuilder("07"), 2, 2).toString());
    }

    @Test
    public void cvvHasTheBrandLength() {
        FixedLengthValidator validator = new FixedLengthValidator(3);
        assertTrue(valid(validator, "123"));
        validator.setFixedLenght(4);
        assertFalse(valid(validator, "123"));
        assertTrue(valid(validator, "1234"));
    }

    @Test
    public void cardNumberIsEncryptedForTheDfKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        RSAPublicKey key = (RSAPublicKey) keys.getPublic();
        String hex = new RSACrypt().encript("4111111111111111", key.getModulus().toString(16), key.getPublicExponent().toString(16));
        assertEquals(512, hex.length());
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        assertEquals("4111111111111111", new String(cipher.doFinal(HexBytesTranslator.fromHex(hex))));
    }
}
