package dws.spotparty.interfaces;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import dws.spotparty.Apoio;
import dws.spotparty.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityEntrarTest {

    private AppCompatActivity login;
    private View pagina;

    @Before
    public void abre() {
        Apoio.limpa();
        Apoio.entra("ana@spot.test", "nickname", "anabela");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginActivity.FragmentoLogin) pagina = f.getView();
        }
    }

    private void entra(String senha) {
        ((TextView) pagina.findViewById(R.id.email)).setText("ana@spot.test");
        ((TextView) pagina.findViewById(R.id.pass)).setText(senha);
        pagina.findViewById(R.id.btlgn).performClick();
        Apoio.anda();
    }

    // A wrong password shows the error and stays; the right one opens the main screen.
    @Test
    public void entra() {
        entra("errada1");
        assertEquals(View.VISIBLE, pagina.findViewById(R.id.erro).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
        entra("segredo1");
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    // An unknown e-mail shows the error; a registered one is sent the reset and the dialog shows ok.
    @Test
    public void redefineSenha() {
        pagina.findViewById(R.id.esqueceu).performClick();
        Apoio.anda();
        View d = ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("esqueceu")).getView();
        TextView email = d.findViewById(R.id.email);
        email.setText("bob@spot.test");
        d.findViewById(R.id.enviar).performClick();
        Apoio.anda();
        assertEquals(View.VISIBLE, d.findViewById(R.id.erro).getVisibility());
        email.setText("ana@spot.test");
        d.findViewById(R.id.enviar).performClick();
        Apoio.anda();
        assertEquals(View.VISIBLE, d.findViewById(R.id.ok).getVisibility());
    }
}
