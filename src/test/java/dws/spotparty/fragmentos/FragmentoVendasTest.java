package dws.spotparty.fragmentos;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import dws.spotparty.Apoio;
import dws.spotparty.R;
import dws.spotparty.interfaces.EventoActivity;
import dws.spotparty.interfaces.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentoVendasTest {

    // The store tab lists only current paid events (name, price, producer) and a tap opens the event.
    @Test
    public void listaEAbreEvento() {
        Apoio.limpa();
        Apoio.entra("ana@spot.test", "nickname", "anabela", "cpf", "1");
        String dono = "produtor";
        Apoio.poe("users/" + dono, Apoio.mapa("uid", dono, "nickname", "casadoforro"));
        Apoio.poe("eventos/e1", Apoio.mapa("codigo", "e1", "nome", "Forró", "data", "20/5/2099", "dataLote", "1/1/2000*20/5/2099",
                "preco", "20*35", "uid", dono, "classe", "pago"));
        Apoio.poe("eventos/e2", Apoio.mapa("codigo", "e2", "nome", "Antigo", "data", "1/1/2000", "preco", "10", "uid", dono, "classe", "pago"));
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_loja).performClick();
        Apoio.anda();
        View vendas = main.getSupportFragmentManager().findFragmentByTag("3").getView();
        RecyclerView lista = vendas.findViewById(R.id.recycler);
        lista.measure(0, 0);
        lista.layout(0, 0, 480, 2000);
        assertEquals(1, lista.getChildCount());
        View cartao = lista.getChildAt(0);
        assertEquals("Forró", ((TextView) cartao.findViewById(R.id.item_nome)).getText().toString());
        assertEquals("35R$", ((TextView) cartao.findViewById(R.id.item_preco)).getText().toString());
        assertEquals("Mai", ((TextView) cartao.findViewById(R.id.mes)).getText().toString());
        assertEquals("@casadoforro", ((TextView) cartao.findViewById(R.id.nome)).getText().toString());
        assertEquals(View.GONE, vendas.findViewById(R.id.mensagem).getVisibility());
        cartao.performClick();
        Intent aberta = shadowOf(main).getNextStartedActivity();
        assertEquals(EventoActivity.class.getName(), aberta.getComponent().getClassName());
        assertEquals("e1", aberta.getStringExtra("codigo"));
    }
}
