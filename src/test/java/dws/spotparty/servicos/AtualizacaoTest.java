package dws.spotparty.servicos;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import dws.spotparty.Apoio;
import dws.spotparty.interfaces.MainActivity;
import dws.spotparty.interfaces.SplashActivity;

import java.util.Map;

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
public class AtualizacaoTest {

    private static Map<String, Object> atualiza(String versao) {
        return Apoio.mapa("versao", versao, "notifica", "1", "importante", "true", "titulo", "Nova versão", "imagem", "",
                "novidades", "Mais rápido", "tempo", "1");
    }

    // An important newer version in "atualiza" notifies the signed-in user once; the notice opens the launcher.
    @Test
    public void avisaNovaVersao() {
        Apoio.limpa();
        String eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "cpf", "1");
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowNotificationManager nm = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        Apoio.poe("atualiza", atualiza("1"));
        assertNull(nm.getNotification(1));
        Apoio.poe("atualiza", atualiza("2"));
        Notification aviso = nm.getNotification(1);
        assertEquals("Atualização", shadowOf(aviso).getContentTitle());
        assertEquals("Nova versão", shadowOf(aviso).getContentText());
        assertEquals(SplashActivity.class.getName(), shadowOf(aviso.contentIntent).getSavedIntent().getComponent().getClassName());
        Robolectric.buildService(SpotParty.class).create().startCommand(0, 1);
        Apoio.anda();
        assertEquals(1, ((Map<?, ?>) Apoio.le("notificacoes/" + eu)).size());
    }
}
