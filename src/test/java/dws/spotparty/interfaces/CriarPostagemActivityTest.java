package dws.spotparty.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import dws.spotparty.Apoio;
import dws.spotparty.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CriarPostagemActivityTest {

    // A49: a cropped photo with a caption is uploaded and posted (comments on by default); nothing is posted without a photo.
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
        ShadowActivity sombra = shadowOf(tela);
        Intent corte = sombra.getNextStartedActivityForResult().intent;
        Activity cortador = Robolectric.buildActivity(CropImageActivity.class, corte).setup().get();
        File foto = File.createTempFile("foto", ".png");
        try (FileOutputStream saida = new FileOutputStream(foto)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        ShadowActivity escolha = shadowOf(cortador);
        escolha.receiveResult(escolha.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
        Apoio.espera(cortador::isFinishing);
        sombra.receiveResult(corte, escolha.getResultCode(), escolha.getResultIntent());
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
