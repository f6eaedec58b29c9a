package dws.spotparty.fragmentos;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.roughike.bottombar.BottomBar;

import dws.spotparty.Apoio;
import dws.spotparty.R;
import dws.spotparty.interfaces.MainActivity;
import dws.spotparty.interfaces.MensagemActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentoMensagensTest {

    // A24: a conversation from the messages tab opens the private chat, where a message is sent.
    @Test
    @SuppressWarnings("unchecked")
    public void conversaPrivada() {
        Apoio.limpa();
        String eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "firstName", "Ana", "cpf", "12-34.567.890");
        Apoio.poe("users/bia", Apoio.mapa("uid", "bia", "nickname", "biazinha", "firstName", "Bia", "avatarId", "file:///bia.png"));
        Apoio.poe("grupos/1700000000", Apoio.mapa("codigo", "1700000000", "tipo", "chat", "uid", eu));
        Apoio.poe("gruposUsers/1700000000/" + eu, Apoio.mapa("uid", eu, "gid", "1700000000", "funcao", "adm"));
        Apoio.poe("gruposUsers/1700000000/bia", Apoio.mapa("uid", "bia", "gid", "1700000000", "funcao", "user"));
        Apoio.poe("users/" + eu + "/mensagens/bia", Apoio.mapa("mid", "1700000000", "uid", "bia"));
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomBar) main.findViewById(R.id.navigation)).selectTabAtPosition(3, false);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView conversas = main.getSupportFragmentManager().findFragmentByTag("4").getView().findViewById(R.id.recyclerMensagens);
        conversas.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity chat = Robolectric.buildActivity(MensagemActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((TextView) chat.findViewById(R.id.mensagem)).setText("Oi, Bia!");
        chat.findViewById(R.id.envia).performClick();
        Apoio.anda();
        Map<String, Object> mensagens = (Map<String, Object>) Apoio.le("chat/1700000000");
        assertEquals("Oi, Bia!", ((Map<String, Object>) mensagens.values().iterator().next()).get("mensagem"));
    }
}
