package dws.spotparty.interfaces;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import dws.spotparty.Apoio;
import dws.spotparty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LojaActivityTest {

    // The store tab's "loja" button opens the store, which (as first written) shows only its title.
    @Test
    public void abreLoja() {
        Apoio.limpa();
        Apoio.entra("ana@spot.test", "nickname", "anabela", "cpf", "1");
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_loja).performClick();
        Apoio.anda();
        main.getSupportFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.loja).performClick();
        Intent loja = shadowOf(main).getNextStartedActivity();
        assertEquals(LojaActivity.class.getName(), loja.getComponent().getClassName());
        AppCompatActivity tela = Robolectric.buildActivity(LojaActivity.class, loja).setup().get();
        TextView titulo = tela.getSupportActionBar().getCustomView().findViewById(R.id.title);
        assertEquals(tela.getString(R.string.app_name) + " Store", titulo.getText().toString());
    }
}
