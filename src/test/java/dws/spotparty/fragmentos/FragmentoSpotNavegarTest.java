package dws.spotparty.fragmentos;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.roughike.bottombar.BottomBar;

import dws.spotparty.Apoio;
import dws.spotparty.R;
import dws.spotparty.interfaces.EventoLocalActivity;
import dws.spotparty.interfaces.GrupoActivity;
import dws.spotparty.interfaces.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentoSpotNavegarTest {

    private static void evento(String codigo, String nome, String data, String uid) {
        Apoio.poe("eventosLocais/" + codigo, Apoio.mapa("codigo", codigo, "nome", nome, "end", "Praça", "data", data,
                "hora", "", "tipo", "MUSICA", "like", "1", "deslike", "0", "pessoas", "1", "uid", uid, "imagem", ""));
        Apoio.poe("grupos/" + codigo, Apoio.mapa("codigo", codigo, "nome", nome, "descricao", "Praça", "imagem", "", "uid", uid, "tipo", "publico"));
        Apoio.poe("gruposUsers/" + codigo + "/" + uid, Apoio.mapa("uid", uid, "gid", codigo, "funcao", "adm"));
    }

    private static Intent toca(AppCompatActivity main, RecyclerView lista, int posicao) {
        lista.findViewHolderForAdapterPosition(posicao).itemView.performClick();
        Apoio.anda();
        return shadowOf(main).getNextStartedActivity();
    }

    // Only current events are listed; a tap opens the event page, or the group of an event I'm in; my event hides "add".
    @Test
    public void navegaEventos() {
        Apoio.limpa();
        String eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "cpf", "12-34.567.890");
        Apoio.poe("users/bia", Apoio.mapa("uid", "bia", "nickname", "biazinha", "avatarId", "666"));
        evento("1600000000", "Velho", "1/1/2000", "bia");
        evento("1700000000", "Sarau", "20/5/2030", "bia");
        evento("1700000001", "Meu rolê", "20/5/2030", eu);
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomBar) main.findViewById(R.id.navigation)).selectTabAtPosition(1, false);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(500));
        View aba = main.getSupportFragmentManager().findFragmentByTag("2").getView();
        RecyclerView lista = aba.findViewById(R.id.recycler);
        assertEquals(2, lista.getAdapter().getItemCount());
        assertEquals("Sarau", ((TextView) lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.nomeEvento)).getText().toString());
        assertEquals(View.GONE, aba.findViewById(R.id.add).getVisibility());
        Intent evento = toca(main, lista, 0);
        assertEquals(EventoLocalActivity.class.getName(), evento.getComponent().getClassName());
        assertEquals("1700000000", evento.getStringExtra("codigo"));
        Intent grupo = toca(main, lista, 1);
        assertEquals(GrupoActivity.class.getName(), grupo.getComponent().getClassName());
        assertEquals("1700000001", grupo.getStringExtra("codigo"));
    }
}
