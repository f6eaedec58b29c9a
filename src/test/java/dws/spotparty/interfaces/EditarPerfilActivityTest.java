package dws.spotparty.interfaces;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import dws.spotparty.Apoio;
import dws.spotparty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servidores.Servidores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditarPerfilActivityTest {

    // An unknown CEP closes the lookup's dialog; a known one fills the address; saving writes the form to users/<me>.
    @Test
    public void salvaDadosComCep() throws Exception {
        System.setProperty("spotparty.servidor", Servidores.iniciar(0));
        Apoio.limpa();
        String eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "firstName", "Ana Lima");
        final EditarPerfilActivity tela = Robolectric.buildActivity(EditarPerfilActivity.class).setup().get();
        Apoio.anda();
        tela.findViewById(R.id.atualizar).performClick();
        assertFalse(tela.isFinishing());
        Object[][] campos = {{R.id.sobrenome, "Souza"}, {R.id.identidade, "1234567890"}, {R.id.telefone, "11987654321"},
                {R.id.dataNasc, "01021990"}, {R.id.pais, "Brasil"}, {R.id.numero, "1000"}, {R.id.cpf, "12345678901"}, {R.id.nick, "anabelinha"}, {R.id.cep, "99999999"}};
        for (Object[] c : campos) ((TextView) tela.findViewById((Integer) c[0])).setText((String) c[1]);
        ((TextView) tela.findViewById(R.id.cep)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        Apoio.espera(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((TextView) tela.findViewById(R.id.cep)).setText("");
        ((TextView) tela.findViewById(R.id.cep)).setText("01310100");
        ((TextView) tela.findViewById(R.id.cep)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        final TextView rua = tela.findViewById(R.id.rua);
        Apoio.espera(() -> rua.getText().length() > 0);
        tela.findViewById(R.id.atualizar).performClick();
        Apoio.anda();
        String[][] gravado = {{"firstName", "Ana Souza"}, {"identidade", "12-34.567.890"}, {"cpf", "123.456.789-01"}, {"nickname", "anabelinha"}, {"cep", "01310100"}, {"endereco", "Avenida Paulista"},
                {"bairro", "Bela Vista"}, {"cidade", "São Paulo"}, {"estado", "SP"}, {"dataNasc", "01/02/1990"}};
        for (String[] g : gravado) assertEquals(g[1], Apoio.le("users/" + eu + "/" + g[0]));
        assertTrue(tela.isFinishing());
        assertEquals("Informações salvas.", ShadowToast.getTextOfLatestToast());
    }

    /** Signs in my account, named as given, with every field the save requires; bia holds the nickname "biazinha". */
    private static String completo(String nome) {
        Apoio.limpa();
        Apoio.poe("users/bia", Apoio.mapa("uid", "bia", "nickname", "biazinha"));
        return Apoio.entra("ana@spot.test", "nickname", "anabela", "firstName", nome, "identidade", "12-34.567.890", "telefone", "(11)98765-4321",
                "dataNasc", "01/02/1990", "pais", "Brasil", "estado", "SP", "cidade", "São Paulo", "endereco", "Avenida Paulista", "numero", "1000",
                "complemento", "apto 1", "bairro", "Bela Vista", "cep", "01310-100");
    }

    // A nickname another user holds is shown as taken and is not saved; the screen stays open.
    @Test
    public void nickOcupado() {
        String eu = completo("Ana Lima");
        EditarPerfilActivity tela = Robolectric.buildActivity(EditarPerfilActivity.class).setup().get();
        Apoio.anda();
        ((TextView) tela.findViewById(R.id.nick)).setText("biazinha");
        Apoio.anda();
        tela.findViewById(R.id.atualizar).performClick();
        Apoio.anda();
        assertEquals("anabela", Apoio.le("users/" + eu + "/nickname"));
        assertFalse(tela.isFinishing());
    }

    // Saving the loaded profile keeps a name of several surname words as it was stored.
    @Test
    public void salvaNomeComposto() {
        String eu = completo("Ana Maria de Souza");
        EditarPerfilActivity tela = Robolectric.buildActivity(EditarPerfilActivity.class).setup().get();
        Apoio.anda();
        tela.findViewById(R.id.atualizar).performClick();
        Apoio.anda();
        assertEquals("Ana Maria de Souza", Apoio.le("users/" + eu + "/firstName"));
    }

    // From this screen: "foto" crops a picture, uploads it as my avatar and closes the screen.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trocaFoto() throws Exception {
        Apoio.limpa();
        final String eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "firstName", "Ana Lima");
        EditarPerfilActivity tela = Robolectric.buildActivity(EditarPerfilActivity.class).setup().get();
        tela.findViewById(R.id.foto).performClick();
        Apoio.corta(tela);
        Apoio.espera(() -> String.valueOf(Apoio.le("users/" + eu + "/avatarId")).endsWith("perfil/" + eu + ".jpg"));
        assertTrue(tela.isFinishing());
    }
}
