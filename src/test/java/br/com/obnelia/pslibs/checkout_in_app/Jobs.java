package br.com.obnelia.pslibs.checkout_in_app;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.obnelia.pslibs.checkout_in_app.pscard.manager.PSCard;
import br.com.obnelia.pslibs.checkout_in_app.pscard.view.activity.PSCardScanActivity;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardCreateValidatorPreApproval;
import br.com.obnelia.pslibs.checkout_in_app.pscard.vo.PSCardResult;
import br.com.obnelia.pslibs.checkout_in_app.register.SafePayRegister;
import br.com.obnelia.pslibs.checkout_in_app.register.service.impl.RegisterServiceImpl;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.CreateResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterConfig;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterData;
import br.com.obnelia.pslibs.checkout_in_app.register.vo.RegisterRequestVO;
import br.com.obnelia.pslibs.checkout_in_app.transparent.vo.SellerVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.bo.DataStorageApp;
import br.com.obnelia.pslibs.checkout_in_app.wallet.service.impl.WalletServiceImpl;
import br.com.obnelia.pslibs.checkout_in_app.wallet.util.PSCheckoutConfig;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.CardsOneClickResponseVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.CardsOneClickVO;
import br.com.obnelia.pslibs.checkout_in_app.wallet.vo.CreditCardVO;
import br.com.obnelia.pslibs.ui.FancyEditField;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import servidores.Pagamentos;
import servidores.Servidores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the library's jobs from a host activity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class Jobs {

    public static final String SELLER = "loja@example.com";
    public static final String TOKEN = "T0K3N";
    /** A card expiry year three years ahead, two digits. */
    public static final String YY = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) % 100 + 3);
    public static final int BOX = View.generateViewId();

    /** The host: an AppCompatActivity with one container for the library's fragments. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            FrameLayout box = new FrameLayout(this);
            box.setId(BOX);
            setContentView(box);
        }
    }

    /** Last argument of each listener call, by method name. */
    protected final Map<String, Object> got = Collections.synchronizedMap(new HashMap<String, Object>());
    protected Host host;
    private boolean approve;

    @Before
    public void startHost() throws Exception {
        System.setProperty("spotparty.servidor", Servidores.iniciar(0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PSCard.clearInstance();
        host = Robolectric.buildActivity(Host.class).setup().get();
        SafePayRegister.reset((ViewGroup) host.findViewById(BOX));
    }

    protected static PSCheckoutConfig config() {
        PSCheckoutConfig config = new PSCheckoutConfig();
        config.setSellerEmail(SELLER);
        config.setSellerToken(TOKEN);
        config.setContainer(BOX);
        return config;
    }

    /** A listener of the given interface that records its calls in got. */
    protected <T> T spy(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? (Object) 0 : "spy";
            }
            got.put(m.getName(), a == null ? null : a[0]);
            return null;
        }));
    }

    /** Runs the main looper until the listener call arrives. */
    protected Object await(String call) {
        await(() -> got.containsKey(call));
        return got.get(call);
    }

    /** As await, then forgets every call so far. */
    protected Object take(String call) {
        Object value = await(call);
        got.clear();
        return value;
    }

    protected void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (approve) {
                Pagamentos.situacoes().replaceAll((code, status) -> "APPROVED");
            }
            idle();
            assertTrue("waited in vain; got " + got, System.currentTimeMillis() < end);
        }
    }

    /** As await, marking each payment the stand-in holds as paid once it appears. */
    protected Object paid(String call) {
        approve = true;
        return await(call);
    }

    /** A new account on the stand-in; returns its session token. */
    protected String account(String email) {
        RegisterData data = new RegisterData();
        data.setEmail(email);
        data.setPassword("senha123");
        data.setUserName("Ana Silva");
        data.setCPF("52998224725");
        data.setCellphone("11987654321");
        RegisterConfig config = new RegisterConfig.Builder().setSeller(SELLER, TOKEN).setRegisterType(16).create();
        new RegisterServiceImpl().register(new RegisterRequestVO(data, config), spy(br.com.obnelia.pslibs.checkout_in_app.register.listener.Callback.class));
        return ((CreateResponseVO) take("onSuccess")).getToken();
    }

    /** The card form the library started from the host: typed in and continued. */
    protected PSCardScanActivity enterCard(String number, String cvv) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        PSCardScanActivity scan = Robolectric.buildActivity(PSCardScanActivity.class, intent).setup().get();
        ((FancyEditField) scan.findViewById(R.id.card_number_field)).setValue(number);
        await(() -> scan.findViewById(R.id.container_flag).getVisibility() == View.VISIBLE);
        ((FancyEditField) scan.findViewById(R.id.card_name_field)).setValue("ANA SILVA");
        ((FancyEditField) scan.findViewById(R.id.card_validity_field)).setValue("12/" + YY);
        ((FancyEditField) scan.findViewById(R.id.card_cvv_field)).setValue(cvv);
        assertTrue(scan.findViewById(R.id.btn_continue).isEnabled());
        scan.findViewById(R.id.btn_continue).performClick();
        return scan;
    }

    /** A card tokenised through PSCard's entry screen. */
    protected PSCardResult card(String number, String cvv) {
        PSCard.getInstance().init(host, spy(PSCard.PSCardListener.class));
        PSCard.getInstance().scan();
        enterCard(number, cvv);
        return (PSCardResult) take("onSuccess");
    }

    protected static PSCardCreateValidatorPreApproval preApproval(String token, String brand, String expiry, String dfToken, String last4) {
        return new PSCardCreateValidatorPreApproval(SELLER, TOKEN, token, brand, "ANA SILVA", expiry, dfToken, last4);
    }

    /** The card added to the account; returns its pre-approval code. */
    protected String approve(String token, PSCardResult card) {
        PSCard.getInstance().approvalCard(preApproval(token, card.getBrand(), card.getDateValidity(), card.getDfTransientToken(), null),
                BOX, host, spy(PSCard.PSCardApprovalListener.class));
        return (String) take("onSuccess");
    }

    /** The account's wallet as the stand-in holds it. */
    protected List<CreditCardVO> cards(String token) {
        new WalletServiceImpl().getListCards(token, new CardsOneClickVO(new SellerVO(SELLER, TOKEN)),
                spy(br.com.obnelia.pslibs.checkout_in_app.wallet.listener.Callback.class));
        return ((CardsOneClickResponseVO) take("onSuccess")).getListCreditCardVO();
    }

    /** A logged-in wallet user whose approved visa ending 1111 is the main card; returns the session token. */
    protected String walletUser() {
        String token = account("u" + System.nanoTime() + "@example.com");
        CreditCardVO main = new CreditCardVO();
        main.setPreApprovalCode(approve(token, card("4111111111111111", "123")));
        main.setOperator("visa");
        main.setCodTemplate("visa");
        main.setHolderNumber("1111");
        main.setHolderName("ANA SILVA");
        DataStorageApp.setToken(host, token);
        DataStorageApp.setMainCard(host, main);
        return token;
    }

    /** A new valid CPF, linked to no account yet. */
    protected static String cpf() {
        int[] digit = new int[11];
        StringBuilder cpf = new StringBuilder();
        for (int i = 0; i < 11; i++) {
            for (int j = 0; i >= 9 && j < i; j++) {
                digit[i] += digit[j] * (i + 1 - j);
            }
            digit[i] = i < 9 ? new Random().nextInt(10) : digit[i] * 10 % 11 % 10;
            cpf.append(digit[i]);
        }
        return cpf.toString();
    }

    /** Types into the field and leaves it, which validates it. */
    protected static void type(View root, int field, String text) {
        ((FancyEditField) root.findViewById(field)).setValue(text);
        ((FancyEditField) root.findViewById(field)).validate();
    }

    /** Continues once the wizard's server checks let it. */
    protected void next(View root) {
        await(() -> root.findViewById(R.id.continue_button).isEnabled());
        root.findViewById(R.id.continue_button).performClick();
    }

    /** The wizard in root filled from its account step to its final one, the card typed in when asked. */
    protected void fillWizard(View root, String email) {
        type(root, R.id.mail_field, email);
        type(root, R.id.password_field, "senha123");
        next(root);
        assertEquals(260, SafePayRegister.getState().getStep());
        type(root, R.id.cpf_field, cpf());
        type(root, R.id.name_field, "Ana Silva");
        type(root, R.id.birthday_field, "01011990");
        type(root, R.id.cellphone_field, "11987654321");
        next(root);
        assertEquals(261, SafePayRegister.getState().getStep());
        enterCard("4111111111111111", "123");
        await(() -> SafePayRegister.getState().getStep() == 259);
        type(root, R.id.cep_field, "01001000");
        root.findViewById(R.id.search_button).performClick();
        await(() -> root.findViewById(R.id.hidden_field_group).getVisibility() == View.VISIBLE);
        type(root, R.id.number_field, "100");
        next(root);
        assertEquals(262, SafePayRegister.getState().getStep());
    }

    /** The shown dialog that shows the text. */
    protected AlertDialog dialog(String text) {
        Dialog[] found = {null};
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && shows(d.getWindow().getDecorView(), text)) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return (AlertDialog) found[0];
    }

    private static boolean shows(View view, String text) {
        boolean shows = view instanceof TextView && ((TextView) view).getText().toString().contains(text);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shows |= shows(((ViewGroup) view).getChildAt(i), text);
        }
        return shows;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
