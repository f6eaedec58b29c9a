package dws.spotparty.interfaces;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import dws.spotparty.Apoio;
import dws.spotparty.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CriarEventoPublicoTest {

    // The event gets the date chosen in the picker and is not written again when my user node changes.
    @Test
    @SuppressWarnings("unchecked")
    public void criaRole() {
        Apoio.limpa();
        String eu = Apoio.entra("ana@spot.test", "nickname", "anabela");
        AppCompatActivity tela = Robolectric.buildActivity(CriarEventoPublico.class).setup().get();
        tela.findViewById(R.id.dataEvento).performClick();
        Apoio.anda();
        DatePickerDialog data = (DatePickerDialog) ((DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("data")).getDialog();
        data.updateDate(2030, 4, 20);
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((TextView) tela.findViewById(R.id.nomeEvento)).setText("Sarau");
        ((TextView) tela.findViewById(R.id.endEvento)).setText("Praça do Arsenal");
        tela.findViewById(R.id.musica).performClick();
        tela.findViewById(R.id.salvar).performClick();
        Apoio.anda();
        Map<String, Object> eventos = (Map<String, Object>) Apoio.le("eventosLocais");
        String codigo = eventos.keySet().iterator().next();
        assertEquals("20/5/2030", Apoio.le("eventosLocais/" + codigo + "/data"));
        Apoio.poe("eventosLocais/" + codigo + "/pessoas", "5");
        Apoio.poe("users/" + eu + "/online", "1");
        assertEquals("5", Apoio.le("eventosLocais/" + codigo + "/pessoas"));
    }
}
