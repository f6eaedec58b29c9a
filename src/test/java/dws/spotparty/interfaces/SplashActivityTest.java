package dws.spotparty.interfaces;

import android.app.Activity;

import dws.spotparty.Apoio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void limpa() {
        Apoio.limpa();
    }

    private String abre() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    // A fresh install goes to the login screen, a signed-in user to the main screen.
    @Test
    public void abreLoginOuPrincipal() {
        assertEquals(LoginActivity.class.getName(), abre());
        Apoio.entra("ana@spot.test", "nickname", "anabela");
        assertEquals(MainActivity.class.getName(), abre());
    }
}
