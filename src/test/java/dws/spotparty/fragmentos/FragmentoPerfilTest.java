package dws.spotparty.fragmentos;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.roughike.bottombar.BottomBar;

import dws.spotparty.Apoio;
import dws.spotparty.R;
import dws.spotparty.interfaces.IngressosActivity;
import dws.spotparty.interfaces.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentoPerfilTest {

    // A46: my profile's tickets button lists my purchase.
    @Test
    public void meusIngressos() {
        Apoio.limpa();
        String eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "firstName", "Ana", "cpf", "12-34.567.890");
        Apoio.poe("eventos/1700000000", Apoio.mapa("codigo", "1700000000", "nome", "Festa", "data", "20/5/2030", "preco", "30,00",
                "uid", "bia", "imagem", "file:///festa.png", "end", "Recife"));
        Apoio.poe("tempo/" + eu + "/p1", Apoio.mapa("codigoEvento", "1700000000", "codigoUser", eu, "nomeUser", "Ana", "documentoUser", "12-34.567.890",
                "tempoCompra", "1700000100", "nid", "34191", "pago", "1"));
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomBar) main.findViewById(R.id.navigation)).selectTabAtPosition(4, false);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(500));
        main.getSupportFragmentManager().findFragmentByTag("5").getView().findViewById(R.id.abrirIngressos).performClick();
        Apoio.anda();
        Activity ingressos = Robolectric.buildActivity(IngressosActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Apoio.anda();
        assertEquals(1, ((RecyclerView) ingressos.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }
}
