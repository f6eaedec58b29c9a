package dws.spotparty.dialogos;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import dws.spotparty.Apoio;
import dws.spotparty.R;
import dws.spotparty.interfaces.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogoFotoPerfilTest {

    // From the home tab's photo prompt, a cropped picture is uploaded and becomes my avatar.
    @Test
    public void trocaFoto() throws Exception {
        Apoio.limpa();
        final String eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "cpf", "12-34.567.890");
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View pessoas = main.getSupportFragmentManager().findFragmentByTag("1").getView();
        View aviso = pessoas.findViewById(R.id.mensagem);
        aviso.performClick();
        Apoio.anda();
        View dialogo = ((DialogoFotoPerfil) main.getSupportFragmentManager().findFragmentByTag("foto")).getView();
        dialogo.findViewById(R.id.click).performClick();
        Apoio.corta(main);
        dialogo.findViewById(R.id.add).performClick();
        Apoio.espera(() -> String.valueOf(Apoio.le("users/" + eu + "/avatarId")).endsWith("perfil/" + eu + ".jpg"));
        assertEquals(View.GONE, aviso.getVisibility());
    }
}
