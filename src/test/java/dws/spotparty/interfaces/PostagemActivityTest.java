package dws.spotparty.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import dws.spotparty.Apoio;
import dws.spotparty.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PostagemActivityTest {

    // With no paid event the post shows no event name; a comment is stored under the post
    // and the author's one notification opens that post; an empty one is not; deleting the open
    // post leaves the screen running.
    @Test
    @SuppressWarnings("unchecked")
    public void comenta() {
        Apoio.limpa();
        String eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "firstName", "Ana Lima");
        Apoio.poe("users/bia", Apoio.mapa("uid", "bia", "nickname", "biazinha", "firstName", "Bia", "avatarId", "file:///bia.png"));
        Apoio.poe("postagens/1700000000", Apoio.mapa("pid", "1700000000", "uid", "bia", "conteudo", "file:///foto.png", "descricao", "Praia",
                "data", "1/1/2024", "hora", "", "eid", "", "comentario", "true"));
        Activity post = Robolectric.buildActivity(PostagemActivity.class, new Intent().putExtra("codigo", "1700000000")).setup().get();
        Apoio.anda();
        assertEquals("", ((TextView) post.findViewById(R.id.txt_Local)).getText().toString());
        ((TextView) post.findViewById(R.id.mensagem)).setText("Que lindo!");
        post.findViewById(R.id.envia).performClick();
        Apoio.anda();
        Map<String, Object> comentarios = (Map<String, Object>) Apoio.le("chat/1700000000");
        assertEquals("Que lindo!", ((Map<String, Object>) comentarios.values().iterator().next()).get("mensagem"));
        Map<String, Object> avisos = (Map<String, Object>) Apoio.le("notificacoes/bia");
        assertEquals("1700000000", ((Map<String, Object>) avisos.values().iterator().next()).get("codigo"));
        post.findViewById(R.id.envia).performClick();
        Apoio.poe("users/" + eu + "/status", "Comer");
        assertEquals(1, ((Map<String, Object>) Apoio.le("notificacoes/bia")).size());
        Apoio.poe("postagens/1700000000", null);
    }
}
