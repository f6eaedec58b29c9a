package dws.spotparty.interfaces;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import dws.spotparty.Apoio;
import dws.spotparty.R;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActivityTest {

    @Before
    public void limpa() {
        Apoio.limpa();
    }

    // Sign-up with a cropped photo stores the full name and the uploaded photo as the avatar and opens the main screen.
    @Test
    public void cadastraComFoto() throws Exception {
        AppCompatActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View cadastro = null;
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginActivity.FragmentoCadastro) cadastro = f.getView();
        }
        cadastro.findViewById(R.id.iv).performClick();
        Apoio.corta(login);
        String[][] campos = {{"nome", "Ana"}, {"sobrenome", "Lima"}, {"email", "ana@spot.test"}, {"pass", "segredo1"}, {"nick", "anabela"}};
        for (String[] c : campos) {
            ((TextView) cadastro.findViewById(login.getResources().getIdentifier(c[0], "id", login.getPackageName()))).setText(c[1]);
        }
        Apoio.anda();
        cadastro.findViewById(R.id.btcad).performClick();
        Apoio.anda();
        String eu = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("anabela", Apoio.le("users/" + eu + "/nickname"));
        assertEquals("Ana Lima", Apoio.le("users/" + eu + "/firstName"));
        assertNotEquals("666", Apoio.le("users/" + eu + "/avatarId"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    // A nickname another account uses is refused at sign-up; no account is made.
    @Test
    public void recusaApelidoEmUso() {
        Apoio.poe("users/bia", Apoio.mapa("uid", "bia", "nickname", "anabela"));
        AppCompatActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View cadastro = null;
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginActivity.FragmentoCadastro) cadastro = f.getView();
        }
        int[] ids = {R.id.nome, R.id.sobrenome, R.id.email, R.id.pass, R.id.nick};
        String[] textos = {"Ana", "Lima", "ana@spot.test", "segredo1", "anabela"};
        for (int i = 0; i < ids.length; i++) ((TextView) cadastro.findViewById(ids[i])).setText(textos[i]);
        Apoio.anda();
        cadastro.findViewById(R.id.btcad).performClick();
        Apoio.anda();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
