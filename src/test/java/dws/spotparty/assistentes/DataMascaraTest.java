package dws.spotparty.assistentes;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @Test
    public void mascaraFormataEnquantoDigita() {
        EditText telefone = new EditText(RuntimeEnvironment.getApplication());
        telefone.addTextChangedListener(MascaraTexto.insert("(##)#####-####", telefone));
        telefone.setText("11a9876543219");
        assertEquals("(11)98765-4321", telefone.getText().toString());
    }
}
