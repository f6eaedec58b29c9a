package dws.spotparty.interfaces;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import dws.spotparty.Apoio;
import dws.spotparty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeletorActivityTest {

    // From the main title, picking another activity moves my status and one person to it.
    @Test
    public void escolheAtividade() {
        Apoio.limpa();
        String eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "cpf", "12-34.567.890", "status", "Dançar");
        Apoio.poe("seletor/a", Apoio.mapa("codigo", "1", "atividade", "Dançar", "pessoas", "3", "desc", "", "cor", ""));
        Apoio.poe("seletor/b", Apoio.mapa("codigo", "2", "atividade", "Comer", "pessoas", "0", "desc", "", "cor", ""));
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportActionBar().getCustomView().findViewById(R.id.title).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(SeletorActivity.class.getName(), i.getComponent().getClassName());
        SeletorActivity tela = Robolectric.buildActivity(SeletorActivity.class, i).setup().get();
        Apoio.anda();
        RecyclerView lista = tela.findViewById(R.id.recyclerSeletor);
        TextView comer = lista.getChildAt(1).findViewById(R.id.item);
        assertEquals("Comer", comer.getText().toString());
        lista.getChildAt(1).performClick();
        Apoio.anda();
        assertEquals("Comer", Apoio.le("users/" + eu + "/status"));
        assertEquals("2", Apoio.le("seletor/a/pessoas"));
        assertEquals("1", Apoio.le("seletor/b/pessoas"));
        assertTrue(tela.isFinishing());
    }
}
