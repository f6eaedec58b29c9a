package dws.spotparty.fragmentos;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dws.spotparty.Apoio;
import dws.spotparty.R;
import dws.spotparty.interfaces.MainActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentoPessoasSwipeTest {

    private String eu;
    private AppCompatActivity main;
    private View pessoas;

    @Before
    public void abre() {
        Apoio.limpa();
        Apoio.poe("users/bob", Apoio.mapa("uid", "bob", "nickname", "bobzinho", "firstName", "Bob", "avatarId", "666", "status", "Dançar", "createdAt", "1600000000"));
        Apoio.poe("users/carl", Apoio.mapa("uid", "carl", "nickname", "carlito", "avatarId", "666", "status", "Comer"));
        Apoio.poe("users/dan", Apoio.mapa("uid", "dan", "nickname", "danilo", "avatarId", "666", "status", "Dançar"));
        eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "cpf", "1", "firstName", "Ana", "status", "Dançar", "createdAt", "1700000000");
        Apoio.poe("users/" + eu + "/mensagens/dan", Apoio.mapa("mid", "9", "uid", "dan"));
        Apoio.poe("users/bob/combinacoes/" + eu, Apoio.mapa("status", "0", "uid", eu));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Apoio.anda();
        pessoas = main.getSupportFragmentManager().findFragmentByTag("1").getView();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> aviso(String uid) {
        return (Map<String, Object>) ((Map<String, Object>) Apoio.le("notificacoes/" + uid)).values().iterator().next();
    }

    // Only bob (same status, no chat yet) is dealt, with his online dot; liking him
    // stores the like and, as he liked me already, notifies both of the match, once.
    @Test
    public void curteECombina() {
        ViewGroup baralho = pessoas.findViewById(R.id.swipe_deck);
        assertEquals(1, baralho.getChildCount());
        Apoio.poe("users/" + eu + "/mensagens/carl", Apoio.mapa("mid", "8", "uid", "carl"));
        assertEquals(1, baralho.getChildCount());
        assertEquals("@bobzinho", ((TextView) baralho.getChildAt(0).findViewById(R.id.nick)).getText().toString());
        assertEquals(main.getString(R.string.ponto), ((TextView) baralho.getChildAt(0).findViewById(R.id.online)).getText().toString());
        pessoas.findViewById(R.id.curtir).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Apoio.anda();
        assertEquals(Apoio.mapa("status", "0", "uid", "bob"), Apoio.le("users/" + eu + "/combinacoes/bob"));
        assertEquals(eu, aviso("bob").get("sender"));
        assertEquals("combinacao", aviso("bob").get("tipo"));
        assertEquals("bob", aviso(eu).get("sender"));
        Apoio.poe("users/bob/combinacoes/carl", Apoio.mapa("status", "0", "uid", "carl"));
        Apoio.poe("users/" + eu + "/status", "Comer");
        assertEquals(1, ((Map<?, ?>) Apoio.le("notificacoes/bob")).size());
    }

    // After "seguir" on the card, "deixar" shows to undo it.
    @Test
    public void segueEMostraDeixar() {
        View cartao = ((ViewGroup) pessoas.findViewById(R.id.swipe_deck)).getChildAt(0);
        cartao.findViewById(R.id.seguir).performClick();
        Apoio.anda();
        assertEquals(View.VISIBLE, cartao.findViewById(R.id.deixar).getVisibility());
    }

    // My public group shows even when five other groups have later keys.
    @Test
    public void mostraGrupoForaDosUltimosCinco() {
        for (int i = 2; i <= 6; i++) Apoio.poe("gruposUsers/170000000" + i + "/bob", Apoio.mapa("uid", "bob", "gid", "170000000" + i, "funcao", "adm"));
        Apoio.poe("grupos/1700000001", Apoio.mapa("codigo", "1700000001", "nome", "Festa", "tipo", "publico", "uid", eu, "imagem", "", "descricao", ""));
        Apoio.poe("gruposUsers/1700000001/" + eu, Apoio.mapa("uid", eu, "gid", "1700000001", "funcao", "adm"));
        assertEquals(1, ((RecyclerView) pessoas.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    // "compartilhar" opens the share chooser with the store link.
    @Test
    public void compartilha() {
        pessoas.findViewById(R.id.compartilhar).performClick();
        Intent escolha = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=dws.spotparty"));
    }
}
