package br.com.obnelia.pslibs.checkout_in_app.register;

import br.com.obnelia.pslibs.checkout_in_app.register.util.Validation;
import br.com.obnelia.pslibs.checkout_in_app.wallet.util.MaskValueIDeviceEnum;
import br.com.obnelia.pslibs.checkout_in_app.wallet.util.StringManipulation;
import br.com.obnelia.pslibs.ui.utils.InputMask;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The field checks and masks of the registration wizard (L25, L30) and the login (L28). */
public class RegisterRulesTest {

    @Test
    public void documentsNeedTheirCheckDigits() {
        assertTrue(Validation.validateCPF("52998224725"));
        assertFalse(Validation.validateCPF("52998224724"));
        assertFalse(Validation.validateCPF("11111111111"));
        assertTrue(Validation.validateCNPJ("11222333000181"));
        assertFalse(Validation.validateCNPJ("11222333000182"));
    }

    @Test
    public void nameAndCellphoneChecks() {
        assertTrue(Validation.isFullName("Ana Silva"));
        assertFalse(Validation.isFullName("Ana"));
        assertTrue(Validation.isMobilePhoneNumber("987654321"));
        assertFalse(Validation.isMobilePhoneNumber("387654321"));
    }

    @Test
    public void masksShapeTheValues() {
        assertEquals("529.982.247-25", new InputMask(InputMask.CPF_MASK).mask("52998224725"));
        assertEquals("529.982.247-25", StringManipulation.mask("52998224725", "###.###.###-##"));
        assertEquals("SM-G930F Galaxy S7", MaskValueIDeviceEnum.MODEL.getMask("SM-G930F \"Galaxy\" S7™"));
    }
}
