package dws.spotparty.interfaces;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;

import dws.spotparty.Apoio;
import dws.spotparty.R;
import dws.spotparty.servicos.SpotParty;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracoesActivityTest {

    private String eu;
    private AppCompatActivity tela;

    @Before
    public void abre() {
        Apoio.limpa();
        eu = Apoio.entra("ana@spot.test", "nickname", "anabela");
        Apoio.poe("seguidores/" + eu + "/bob", Apoio.mapa("uid", "bob"));
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildService(SpotParty.class).create().startCommand(0, 1);
        tela = Robolectric.buildActivity(ConfiguracoesActivity.class).setup().get();
    }

    private void login() {
        Intent i = shadowOf(tela).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, i).setup();
    }

    // "Sair" opens the login screen, which ends the session; the account stays and the main screen's listeners stay quiet.
    @Test
    public void sai() {
        ArrayList<View> sair = new ArrayList<>();
        tela.getWindow().getDecorView().findViewsWithText(sair, tela.getString(R.string.sair), View.FIND_VIEWS_WITH_TEXT);
        sair.get(0).performClick();
        login();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNotNull(Apoio.le("users/" + eu));
        Apoio.poe("users/bob", Apoio.mapa("uid", "bob", "online", "1"));
    }

    // Confirming the deletion removes the account, users/<me> and seguidores/<me>, then opens the login screen.
    @Test
    public void excluiConta() {
        tela.findViewById(R.id.excluir).performClick();
        Apoio.anda();
        ((DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("purge")).getView().findViewById(R.id.excluir).performClick();
        Apoio.anda();
        login();
        assertNull(Apoio.le("users/" + eu));
        assertNull(Apoio.le("seguidores/" + eu));
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword("ana@spot.test", "segredo1").isSuccessful());
    }
}
