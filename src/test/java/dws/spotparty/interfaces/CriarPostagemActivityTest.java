package dws.spotparty.interfaces;

import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import dws.spotparty.Apoio;
import dws.spotparty.R;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CriarPostagemActivityTest {

    // A cropped photo with a caption is uploaded and posted (comments on by default); nothing is posted without a photo.
    @Test
    @SuppressWarnings("unchecked")
    public void publicaFoto() throws Exception {
        Apoio.limpa();
        String eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "cpf", "1");
        AppCompatActivity tela = Robolectric.buildActivity(CriarPostagemActivity.class, Apoio.doPerfil(R.id.add_foto)).setup().get();
        ((TextView) tela.findViewById(R.id.legenda)).setText("Praia");
        tela.findViewById(R.id.enviar).performClick();
        assertNull(Apoio.le("postagens"));
        tela.findViewById(R.id.iv).performClick();
        Apoio.corta(tela);
        tela.findViewById(R.id.enviar).performClick();
        Apoio.espera(tela::isFinishing);
        Map<String, Object> postagens = (Map<String, Object>) Apoio.le("postagens");
        Map<String, Object> post = (Map<String, Object>) postagens.values().iterator().next();
        assertEquals("Praia", post.get("descricao"));
        assertEquals("true", post.get("comentario"));
        assertEquals(eu, post.get("uid"));
        assertEquals(postagens.keySet().iterator().next(), post.get("pid"));
        assertTrue(new File(Uri.parse((String) post.get("conteudo")).getPath()).isFile());
    }
}
