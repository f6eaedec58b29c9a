package dws.spotparty.fragmentos;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.roughike.bottombar.BottomBar;

import dws.spotparty.Apoio;
import dws.spotparty.R;
import dws.spotparty.interfaces.CriarConversaActivity;
import dws.spotparty.interfaces.MainActivity;
import dws.spotparty.interfaces.MensagemActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentoMensagensTest {
    private String eu;
    private AppCompatActivity main;

    @Before
    public void entra() {
        Apoio.limpa();
        eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "cpf", "12-34.567.890");
        Apoio.poe("users/bia", Apoio.mapa("uid", "bia", "firstName", "Bia", "nickname", "biazinha", "avatarId", "666"));
    }

    /** The main screen on its messages tab. */
    private View aba() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomBar) main.findViewById(R.id.navigation)).selectTabAtPosition(3, false);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(500));
        return main.getSupportFragmentManager().findFragmentByTag("4").getView();
    }

    private static View linha(View aba, int lista) {
        return ((RecyclerView) aba.findViewById(lista)).findViewHolderForAdapterPosition(0).itemView;
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // My conversation shows the other user and opens the chat; my notification, without an image, is listed.
    @Test
    public void listaConversasENotificacoes() {
        Apoio.poe("users/" + eu + "/mensagens/bia", Apoio.mapa("mid", "1700000001", "uid", "bia"));
        Apoio.poe("notificacoes/" + eu + "/n1", Apoio.mapa("titulo", "Nova mensagem", "descricao", "Bia: oi", "imagem", ""));
        View aba = aba(), conversa = linha(aba, R.id.recyclerMensagens);
        assertEquals("@biazinha", texto(conversa, R.id.nick));
        assertEquals("Nova mensagem", texto(linha(aba, R.id.recyclerNotificacoes), R.id.nome));
        conversa.performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(MensagemActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1700000001", chat.getStringExtra("codigo"));
    }

    // From the tab, a new conversation with someone I follow creates the chat for both and opens it.
    @Test
    public void novaConversa() {
        Apoio.poe("seguidores/" + eu + "/bia", Apoio.mapa("uid", "bia"));
        aba().findViewById(R.id.novaConversa).performClick();
        Intent aberta = shadowOf(main).getNextStartedActivity();
        AppCompatActivity tela = Robolectric.buildActivity(CriarConversaActivity.class, aberta).setup().get();
        Apoio.anda();
        RecyclerView grade = tela.findViewById(R.id.recycler);
        grade.findViewHolderForAdapterPosition(0).itemView.performClick();
        Apoio.anda();
        Intent chat = shadowOf(tela).getNextStartedActivity();
        String gid = chat.getStringExtra("codigo");
        assertEquals(MensagemActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("chat", Apoio.le("grupos/" + gid + "/tipo"));
        assertEquals(gid, Apoio.le("users/bia/mensagens/" + eu + "/mid"));
        assertEquals("user", Apoio.le("gruposUsers/" + gid + "/bia/funcao"));
    }

    // With no one I follow, the new-conversation screen stops showing its progress.
    @Test
    public void novaConversaSemSeguidores() {
        AppCompatActivity tela = Robolectric.buildActivity(CriarConversaActivity.class).setup().get();
        Apoio.anda();
        assertEquals(View.GONE, tela.findViewById(R.id.prog).getVisibility());
    }

    // "mais" on a conversation, confirmed, removes it from my list.
    @Test
    public void excluiContato() {
        Apoio.poe("users/" + eu + "/mensagens/bia", Apoio.mapa("mid", "1700000001", "uid", "bia"));
        linha(aba(), R.id.recyclerMensagens).findViewById(R.id.mais).performClick();
        Apoio.anda();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("excluir_contato")).getView().findViewById(R.id.excluirContato).performClick();
        Apoio.anda();
        assertNull(Apoio.le("users/" + eu + "/mensagens/bia"));
    }
}
