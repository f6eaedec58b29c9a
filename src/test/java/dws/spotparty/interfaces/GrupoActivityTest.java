package dws.spotparty.interfaces;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import dws.spotparty.Apoio;
import dws.spotparty.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class GrupoActivityTest {

    // A message sent in the group chat is written, listed, and notified to the other member; an empty one is not.
    @Test
    @SuppressWarnings("unchecked")
    public void enviaMensagem() {
        Apoio.limpa();
        String eu = Apoio.entra("ana@spot.test", "firstName", "Ana Maria", "nickname", "anabela");
        Apoio.poe("grupos/1700000001", Apoio.mapa("codigo", "1700000001", "nome", "Amigos", "descricao", "Festa", "imagem", "capa.png", "uid", eu, "tipo", "privado"));
        Apoio.poe("gruposUsers/1700000001/" + eu, Apoio.mapa("uid", eu, "gid", "1700000001", "funcao", "adm"));
        Apoio.poe("gruposUsers/1700000001/bia", Apoio.mapa("uid", "bia", "gid", "1700000001", "funcao", "user"));
        AppCompatActivity tela = Robolectric.buildActivity(GrupoActivity.class, new Intent().putExtra("codigo", "1700000001")).setup().get();
        Apoio.anda();
        ((TextView) tela.findViewById(R.id.mensagem)).setText("oi");
        tela.findViewById(R.id.envia).performClick();
        Apoio.anda();
        Map<String, Object> chat = (Map<String, Object>) Apoio.le("chat/1700000001");
        Map<String, Object> mensagem = (Map<String, Object>) chat.values().iterator().next();
        assertEquals("oi", mensagem.get("mensagem"));
        assertEquals(eu, mensagem.get("nome"));
        RecyclerView lista = tela.findViewById(R.id.recyclerChat);
        assertEquals(1, lista.getAdapter().getItemCount());
        assertNotEquals("--:--", ((TextView) lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.hora)).getText().toString());
        Map<String, Object> avisos = (Map<String, Object>) Apoio.le("notificacoes/bia");
        Map<String, Object> aviso = (Map<String, Object>) avisos.values().iterator().next();
        assertEquals("Ana: oi", aviso.get("descricao"));
        Apoio.poe("users/" + eu + "/lat", -23.5);
        Apoio.anda();
        tela.findViewById(R.id.envia).performClick();
        Apoio.anda();
        assertEquals(1, ((Map<String, Object>) Apoio.le("notificacoes/bia")).size());
    }
}
