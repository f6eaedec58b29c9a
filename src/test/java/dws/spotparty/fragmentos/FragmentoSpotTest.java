package dws.spotparty.fragmentos;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.roughike.bottombar.BottomBar;

import dws.spotparty.Apoio;
import dws.spotparty.R;
import dws.spotparty.interfaces.CriaEventoActivity;
import dws.spotparty.interfaces.MainActivity;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentoSpotTest {
    private String eu;

    @Before
    public void entra() {
        Apoio.limpa();
        eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "cpf", "12-34.567.890");
    }

    /** The main screen on its Spot tab. */
    private AppCompatActivity spot() {
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomBar) main.findViewById(R.id.navigation)).selectTabAtPosition(1, false);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(500));
        return main;
    }

    private static Fragment aba(AppCompatActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("2");
    }

    // The add button leads through DialogoCriaEvento to CriaEventoActivity, which saves the event with its cover.
    @Test
    @SuppressWarnings("unchecked")
    public void criaEventoComCapa() throws Exception {
        AppCompatActivity main = spot();
        Fragment aba = aba(main);
        aba.getView().findViewById(R.id.add).performClick();
        Apoio.anda();
        ((DialogFragment) aba.getChildFragmentManager().findFragmentByTag("cria_evento")).getView().findViewById(R.id.galera).performClick();
        Intent aberta = shadowOf(main).getNextStartedActivity();
        AppCompatActivity tela = (AppCompatActivity) Robolectric.buildActivity(CriaEventoActivity.class, aberta).setup().get();
        tela.findViewById(R.id.alterarImagem).performClick();
        Apoio.corta(tela);
        ((TextView) tela.findViewById(R.id.nomeEvento)).setText("Sarau");
        ((TextView) tela.findViewById(R.id.endEvento)).setText("Praça do Arsenal");
        tela.findViewById(R.id.games).performClick();
        tela.findViewById(R.id.salvar).performClick();
        Apoio.anda();
        Map<String, Object> eventos = (Map<String, Object>) Apoio.le("eventosLocais");
        Map<String, Object> evento = (Map<String, Object>) eventos.values().iterator().next();
        assertEquals("Sarau", evento.get("nome"));
        assertTrue(new File(Uri.parse((String) evento.get("imagem")).getPath()).isFile());
        assertTrue(tela.isFinishing());
    }

    // Liking a current local event counts the like and the person and records my rating.
    @Test
    public void curteEvento() {
        Apoio.poe("users/bia", Apoio.mapa("uid", "bia", "nickname", "biazinha", "avatarId", "666"));
        Apoio.poe("eventosLocais/1700000000", Apoio.mapa("codigo", "1700000000", "nome", "Sarau", "end", "Praça", "data", "20/5/2030",
                "hora", "", "tipo", "MUSICA", "like", "1", "deslike", "0", "pessoas", "1", "uid", "bia", "imagem", ""));
        RecyclerView lista = aba(spot()).getView().findViewById(R.id.recycler);
        lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageLike).performClick();
        Apoio.anda();
        assertEquals("2", Apoio.le("eventosLocais/1700000000/like"));
        assertEquals("2", Apoio.le("eventosLocais/1700000000/pessoas"));
        assertEquals("like", Apoio.le("avaliacoes/" + eu + "/1700000000/avaliacao"));
    }
}
