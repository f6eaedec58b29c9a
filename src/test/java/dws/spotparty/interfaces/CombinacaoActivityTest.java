package dws.spotparty.interfaces;

import android.app.Activity;
import android.content.Intent;

import dws.spotparty.Apoio;
import dws.spotparty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CombinacaoActivityTest {

    // A20: from a match, "mensagem" creates the chat and opens it.
    @Test
    public void abreConversa() {
        Apoio.limpa();
        String eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "firstName", "Ana");
        Apoio.poe("users/bia", Apoio.mapa("uid", "bia", "nickname", "biazinha", "firstName", "Bia", "avatarId", "file:///bia.png"));
        Activity combinacao = Robolectric.buildActivity(CombinacaoActivity.class, new Intent().putExtra("uid", "bia")).setup().get();
        combinacao.findViewById(R.id.mensagem).performClick();
        Apoio.anda();
        Intent chat = shadowOf(combinacao).getNextStartedActivity();
        assertEquals(Apoio.le("users/" + eu + "/mensagens/bia/mid"), chat.getStringExtra("codigo"));
        assertFalse(Robolectric.buildActivity(MensagemActivity.class, chat).setup().get().isFinishing());
    }
}
