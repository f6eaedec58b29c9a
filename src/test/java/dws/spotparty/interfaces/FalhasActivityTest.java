package dws.spotparty.interfaces;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import dws.spotparty.Apoio;
import dws.spotparty.R;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FalhasActivityTest {

    private static Map<String, Object> erro(String codigo, String nick, String corrigido) {
        return Apoio.mapa("codigo", codigo, "nick", nick, "corrigido", corrigido, "descricao", "d" + codigo,
                "acao", "a", "como", "c", "data", "2/3/2024", "hora", "4:5");
    }

    // My reports are listed with their status and a status change notifies me; a report needs all three fields and is written as open.
    @Test
    @SuppressWarnings("unchecked")
    public void relataEAcompanha() {
        Apoio.limpa();
        String eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "cpf", "1");
        Apoio.poe("erros/1700000100", erro("1700000100", "@anabela", "1"));
        Apoio.poe("erros/1700000101", erro("1700000101", "@outro", "0"));
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.falhas).performClick();
        Map<String, Object> aviso = (Map<String, Object>) ((Map<String, Object>) Apoio.le("notificacoes/" + eu)).values().iterator().next();
        assertEquals("2/3/2024: Em análise", aviso.get("titulo"));
        AppCompatActivity tela = Robolectric.buildActivity(FalhasActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView lista = tela.findViewById(R.id.recycler);
        lista.measure(0, 0);
        lista.layout(0, 0, 480, 2000);
        assertEquals(1, lista.getChildCount());
        assertEquals("d1700000100", ((TextView) lista.getChildAt(0).findViewById(R.id.descricao)).getText().toString());
        assertEquals(tela.getString(R.string.em_analise), ((TextView) lista.getChildAt(0).findViewById(R.id.status)).getText().toString());
        ((TextView) tela.findViewById(R.id.desc)).setText("Trava");
        ((TextView) tela.findViewById(R.id.acao)).setText("Abrir o chat");
        tela.findViewById(R.id.enviar).performClick();
        assertEquals(View.VISIBLE, tela.findViewById(R.id.erro).getVisibility());
        assertEquals(2, ((Map<String, Object>) Apoio.le("erros")).size());
        ((TextView) tela.findViewById(R.id.reproduzir)).setText("Sempre");
        tela.findViewById(R.id.enviar).performClick();
        Apoio.anda();
        Map<String, Object> erros = (Map<String, Object>) Apoio.le("erros");
        erros.keySet().removeAll(Arrays.asList("1700000100", "1700000101"));
        Map<String, Object> novo = (Map<String, Object>) erros.values().iterator().next();
        assertEquals("@anabela", novo.get("nick"));
        assertEquals("ana@spot.test", novo.get("email"));
        assertEquals("Sempre", novo.get("como"));
        assertEquals("0", novo.get("corrigido"));
        assertTrue(tela.isFinishing());
    }
}
