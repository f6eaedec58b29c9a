package dws.spotparty.interfaces;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import dws.spotparty.Apoio;
import dws.spotparty.R;
import dws.spotparty.servicos.SpotParty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditarEventoActivityTest {
    private static final String C = "1700000000";

    /** My running event's ongoing notification opens the edit screen. */
    private static AppCompatActivity abre(ShadowNotificationManager avisos) {
        Notification aviso = avisos.getNotification(Integer.parseInt(C));
        return Robolectric.buildActivity(EditarEventoActivity.class, shadowOf(aviso.contentIntent).getSavedIntent()).setup().get();
    }

    // From my event's notification (another event of mine running too) I rename it, then open it again and delete it.
    @Test
    public void editaEApaga() {
        Apoio.limpa();
        String eu = Apoio.entra("ana@spot.test", "nickname", "anabela");
        for (String c : new String[]{C, "1700000001"}) {
            Apoio.poe("eventosLocais/" + c, Apoio.mapa("codigo", c, "nome", "Sarau", "end", "Praça", "data", "20/5/2030",
                    "hora", "", "tipo", "MUSICA", "like", "3", "deslike", "0", "pessoas", "4", "uid", eu, "imagem", "666"));
        }
        Robolectric.buildService(SpotParty.class).create().startCommand(0, 1);
        Apoio.anda();
        ShadowNotificationManager avisos = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        AppCompatActivity tela = abre(avisos);
        Apoio.anda();
        ((TextView) tela.findViewById(R.id.nomeEvento)).setText("Sarau do Arsenal");
        tela.findViewById(R.id.salvar).performClick();
        Apoio.anda();
        assertEquals("Sarau do Arsenal", Apoio.le("eventosLocais/" + C + "/nome"));
        assertEquals("4", Apoio.le("eventosLocais/" + C + "/pessoas"));
        tela = abre(avisos);
        Apoio.anda();
        tela.findViewById(R.id.deletar).performClick();
        Apoio.anda();
        assertNull(Apoio.le("eventosLocais/" + C));
        assertNull(avisos.getNotification(Integer.parseInt(C)));
    }

    // An event with no stored image is saved with its new name, with no picture cropped.
    @Test
    public void salvaSemImagem() {
        Apoio.limpa();
        String eu = Apoio.entra("ana@spot.test", "nickname", "anabela");
        Apoio.poe("eventosLocais/" + C, Apoio.mapa("codigo", C, "nome", "Sarau", "end", "Praça", "data", "20/5/2030",
                "hora", "", "tipo", "MUSICA", "like", "3", "deslike", "0", "pessoas", "4", "uid", eu, "imagem", ""));
        AppCompatActivity tela = Robolectric.buildActivity(EditarEventoActivity.class, new Intent().putExtra("codigo", C)).setup().get();
        Apoio.anda();
        ((TextView) tela.findViewById(R.id.nomeEvento)).setText("Sarau do Arsenal");
        tela.findViewById(R.id.salvar).performClick();
        Apoio.anda();
        assertEquals("Sarau do Arsenal", Apoio.le("eventosLocais/" + C + "/nome"));
    }
}
