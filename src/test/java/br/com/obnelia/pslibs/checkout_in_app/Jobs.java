package br.com.obnelia.pslibs.checkout_in_app;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import br.com.obnelia.pslibs.checkout_in_app.pscard.manager.PSCard;
import br.com.obnelia.pslibs.checkout_in_app.wallet.util.PSCheckoutConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import servidores.Servidores;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the library's jobs from a host activity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class Jobs {

    public static final String SELLER = "loja@example.com";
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
    }

    protected static PSCheckoutConfig config() {
        PSCheckoutConfig config = new PSCheckoutConfig();
        config.setSellerEmail(SELLER);
        config.setSellerToken("T0K3N");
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
        long end = System.currentTimeMillis() + 15000;
        while (!got.containsKey(call)) {
            if (approve) {
                Servidores.situacoes().replaceAll((code, status) -> "APPROVED");
            }
            idle();
            assertTrue(call + " never came; got " + got, System.currentTimeMillis() < end);
        }
        return got.get(call);
    }

    /** As await, marking each payment the stand-in holds as paid once it appears. */
    protected Object paid(String call) {
        approve = true;
        return await(call);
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
