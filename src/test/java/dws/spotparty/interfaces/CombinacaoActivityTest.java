package dws.spotparty.interfaces;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import dws.spotparty.Apoio;
import dws.spotparty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CombinacaoActivityTest {

    // From the notice of a match (with a later one pending), "mensagem" creates the chat and opens it,
    // also after a second match screen has opened for another user.
    @Test
    public void abreConversa() {
        Apoio.limpa();
        String eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "firstName", "Ana");
        Apoio.poe("users/bia", Apoio.mapa("uid", "bia", "nickname", "biazinha", "firstName", "Bia", "avatarId", "file:///bia.png"));
        String[] de = {"bia", "carl"};
        for (int i = 0; i < 2; i++) {
            Apoio.poe("notificacoes/" + eu + "/" + i, Apoio.mapa("titulo", "Combinação", "tipo", "combinacao", "codigo", "" + i, "sender", de[i], "imagem", ""));
            Apoio.poe("notificacoes/" + eu + "/" + i + "/status", 0);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        Apoio.anda();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent aberta = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        Activity combinacao = Robolectric.buildActivity(CombinacaoActivity.class, aberta).setup().get();
        Apoio.poe("users/carl", Apoio.mapa("uid", "carl", "nickname", "carl", "firstName", "Carl", "avatarId", "file:///carl.png"));
        Robolectric.buildActivity(CombinacaoActivity.class, new Intent().putExtra("uid", "carl")).setup();
        combinacao.findViewById(R.id.mensagem).performClick();
        Apoio.anda();
        Intent chat = shadowOf(combinacao).getNextStartedActivity();
        assertEquals(Apoio.le("users/" + eu + "/mensagens/bia/mid"), chat.getStringExtra("codigo"));
        assertFalse(Robolectric.buildActivity(MensagemActivity.class, chat).setup().get().isFinishing());
    }
}
