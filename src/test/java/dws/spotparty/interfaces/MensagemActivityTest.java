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
public class MensagemActivityTest {

    // In a private chat my message is stored under the chat's group and notified once; an empty one is not.
    @Test
    @SuppressWarnings("unchecked")
    public void conversaPrivada() {
        Apoio.limpa();
        String eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "firstName", "Ana");
        Apoio.poe("users/bia", Apoio.mapa("uid", "bia", "nickname", "biazinha", "firstName", "Bia", "avatarId", "file:///bia.png"));
        Apoio.poe("gruposUsers/1700000000/" + eu, Apoio.mapa("uid", eu, "gid", "1700000000", "funcao", "adm"));
        Apoio.poe("gruposUsers/1700000000/bia", Apoio.mapa("uid", "bia", "gid", "1700000000", "funcao", "user"));
        Activity chat = Robolectric.buildActivity(MensagemActivity.class, new Intent().putExtra("codigo", "1700000000")).setup().get();
        ((TextView) chat.findViewById(R.id.mensagem)).setText("Oi, Bia!");
        chat.findViewById(R.id.envia).performClick();
        Apoio.anda();
        Map<String, Object> mensagens = (Map<String, Object>) Apoio.le("chat/1700000000");
        assertEquals("Oi, Bia!", ((Map<String, Object>) mensagens.values().iterator().next()).get("mensagem"));
        chat.findViewById(R.id.envia).performClick();
        Apoio.poe("users/" + eu + "/status", "Comer");
        Apoio.poe("gruposUsers/1700000000/bia/funcao", "adm");
        assertEquals(1, ((Map<String, Object>) Apoio.le("notificacoes/bia")).size());
    }
}
