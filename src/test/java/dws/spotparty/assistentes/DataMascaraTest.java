package dws.spotparty.assistentes;

import android.widget.EditText;

import dws.spotparty.Apoio;
import dws.spotparty.R;
import dws.spotparty.interfaces.EditarPerfilActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataMascaraTest {

    private static String dia(int deslocamento) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, deslocamento);
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }

    @Test
    public void eventoValeDeHojeEmDiante() {
        assertTrue(VerificaData.verificaData(dia(0)));
        assertTrue(VerificaData.verificaData(dia(40)));
        assertFalse(VerificaData.verificaData(dia(-1)));
    }

    // The birth date field of the profile form, typed digit by digit.
    @Test
    public void mascaraFormataEnquantoDigita() {
        Apoio.limpa();
        Apoio.entra("ana@spot.test", "nickname", "anabela");
        EditText data = Robolectric.buildActivity(EditarPerfilActivity.class).setup().get().findViewById(R.id.dataNasc);
        Apoio.anda();
        for (char c : "0102".toCharArray()) data.append(String.valueOf(c));
        assertEquals("01/02/", data.getText().toString());
    }
}
