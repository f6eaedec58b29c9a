package br.com.obnelia.pslibs.checkout_in_app.register;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.register.api.RegisterApi;
import br.com.obnelia.pslibs.checkout_in_app.register.util.Validation;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterConfig;
import br.com.obnelia.pslibs.checkout_in_app.wallet.api.Configuration;
import br.com.obnelia.pslibs.checkout_in_app.wallet.util.StringManipulation;
import br.com.obnelia.pslibs.ui.FancyEditField;
import br.com.obnelia.pslibs.ui.FancyPasswordField;
import br.com.obnelia.pslibs.ui.utils.InputMask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Request;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The field checks and masks of the registration wizard and the login. */
@RunWith(RobolectricTestRunner.class)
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
    }

    @Test
    public void accountStepNeedsARulePasswordAndBackReturnsToIt() throws Exception {
        System.setProperty("spotparty.servidor", servidores.Servidores.iniciar(0));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout host = new LinearLayout(activity);
        activity.setContentView(host);
        SafePayRegister.reset(host);
        SafePayRegister.start(host, new RegisterConfig.Builder().setAppName("App").setSeller("loja@example.com", "T").setRegisterType(16).create(), (data, type) -> { });
        ((FancyEditField) host.findViewById(R.id.mail_field)).setValue("nova@example.com");
        ((FancyPasswordField) host.findViewById(R.id.password_field)).setValue("abcdefg");
        host.findViewById(R.id.continue_button).performClick();
        idle();
        assertEquals(257, SafePayRegister.getState().getStep());
        ((FancyPasswordField) host.findViewById(R.id.password_field)).setValue("abcdefg1");
        host.findViewById(R.id.continue_button).performClick();
        idle();
        assertEquals(260, SafePayRegister.getState().getStep());
        assertTrue(SafePayRegister.back(host));
        idle();
        assertEquals(257, SafePayRegister.getState().getStep());
    }

    @Test
    public void passwordIsCheckedFromTheBodyNotTheUrl() throws Exception {
        System.setProperty("spotparty.servidor", servidores.Servidores.iniciar(0));
        Request request = Configuration.getApi(RegisterApi.class).validatePassword("abcdefg1").request();
        Buffer body = new Buffer();
        request.body().writeTo(body);
        assertFalse(request.url().toString().contains("abcdefg1"));
        assertEquals("password=abcdefg1", body.readUtf8());
        assertTrue(Configuration.getApi(RegisterApi.class).validatePassword("abcdefg1").execute().isSuccessful());
        assertFalse(Configuration.getApi(RegisterApi.class).validatePassword("abcdefg").execute().isSuccessful());
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
