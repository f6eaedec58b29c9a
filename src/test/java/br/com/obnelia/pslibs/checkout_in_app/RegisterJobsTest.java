package br.com.obnelia.pslibs.checkout_in_app;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import br.com.obnelia.pslibs.checkout_in_app.register.SafePayRegister;
import br.com.obnelia.pslibs.checkout_in_app.register.listener.StateListener;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterConfig;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterData;
import br.com.obnelia.pslibs.ui.FancyEditField;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The registration wizard driven through SafePayRegister. */
public class RegisterJobsTest extends Jobs {

    private static final RegisterConfig BUYER = new RegisterConfig.Builder().setAppName("App").setCardRegisterOn()
            .setSeller(SELLER, TOKEN).setRegisterType(16).create();
    private final StateListener finish = (data, code) -> {
        got.put("code", code);
        got.put("onFinish", data);
    };
    private ViewGroup box;

    @Before
    public void start() {
        box = host.findViewById(BOX);
        SafePayRegister.reset(box);
        SafePayRegister.start(box, BUYER, finish);
    }

    @Test
    public void wizardCreatesTheAccountWithItsCard() {
        fillWizard(box, "novo" + System.nanoTime() + "@example.com");
        // As on Android 10 and later, where apps may not read the telephony device id.
        shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        box.findViewById(R.id.conclude_button).performClick();
        RegisterData data = (RegisterData) await("onFinish");
        assertEquals(0, got.get("code"));
        assertEquals("1111", data.getPsCardResult().getFinalCard());
        assertTrue(cards(data.getToken()).isEmpty());
        SafePayRegister.start(box, BUYER, finish);
        assertNotNull(box.findViewById(R.id.mail_field));
    }

    @Test
    public void unknownCepOpensTheAddressFields() {
        SafePayRegister.getState().setStep(259);
        box.removeAllViews();
        SafePayRegister.start(box, BUYER, finish);
        type(box, R.id.cep_field, "99999999");
        box.findViewById(R.id.search_button).performClick();
        await(() -> box.findViewById(R.id.hidden_field_group).getVisibility() == View.VISIBLE);
    }

    @Test
    public void saveAndRestoreBringBackTheStep() {
        type(box, R.id.mail_field, "volta@example.com");
        type(box, R.id.password_field, "senha123");
        next(box);
        Bundle saved = new Bundle();
        SafePayRegister.save(saved);
        SafePayRegister.reset(box);
        assertNull(SafePayRegister.getState());
        SafePayRegister.start(box, BUYER, finish);
        assertEquals(257, SafePayRegister.getState().getStep());
        SafePayRegister.restore(saved);
        assertEquals(260, SafePayRegister.getState().getStep());
        assertEquals("volta@example.com", SafePayRegister.getState().getData().getEmail());
        assertNotNull(box.findViewById(R.id.cpf_field));
    }

    @Test
    public void completeRegisterFillsTheStepsFromThePlatformData() {
        RegisterData data = new RegisterData();
        data.setEmail("plataforma@example.com");
        data.setPassword("senha123");
        data.setUserName("Ana Silva");
        data.setCPF("11144477735");
        SafePayRegister.completeRegister(data);
        SafePayRegister.closeDialogListen(2);
        assertEquals(260, SafePayRegister.getState().getStep());
        assertEquals("Ana Silva", ((FancyEditField) box.findViewById(R.id.name_field)).getValue());
    }
}
