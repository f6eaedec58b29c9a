package dws.spotparty.interfaces;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dws.spotparty.Apoio;
import dws.spotparty.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracoesActivityPreferenciasTest {

    private String eu;

    @Before
    public void entra() {
        Apoio.limpa();
        eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "cpf", "1");
    }

    private static boolean tem(Activity tela, String texto) {
        ArrayList<View> achados = new ArrayList<>();
        tela.getWindow().getDecorView().findViewsWithText(achados, texto, View.FIND_VIEWS_WITH_TEXT);
        if (!achados.isEmpty()) achados.get(0).performClick();
        return !achados.isEmpty();
    }

    private void avisa(String codigo, String tipo) {
        Apoio.poe("notificacoes/" + eu + "/n" + codigo, Apoio.mapa("codigo", codigo, "tipo", tipo, "titulo", tipo, "descricao", "",
                "imagem", "", "destinatario", eu, "sender", "outro"));
        Apoio.poe("notificacoes/" + eu + "/n" + codigo + "/status", 0);
    }

    // Notifications start on; turning "comentários" off stops them, turning it back on restarts them.
    @Test
    public void desligaComentarios() {
        Intent config = Apoio.doPerfil(R.id.configuracoes);
        Robolectric.buildActivity(ConfiguracoesActivity.class, config).setup().get().findViewById(R.id.switch3).performClick();
        avisa("7", "comentario");
        avisa("8", "seguidor");
        ShadowNotificationManager nm = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        assertNull(nm.getNotification(7));
        assertNotNull(nm.getNotification(8));
        Robolectric.buildActivity(ConfiguracoesActivity.class, config).setup().get().findViewById(R.id.switch3).performClick();
        avisa("9", "comentario");
        assertNotNull(nm.getNotification(9));
    }

    // Contact shows the support address, terms open in the browser, and the version is shown.
    @Test
    public void contatoTermosVersao() {
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((DrawerLayout) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).openDrawer(Gravity.START, false);
        Apoio.anda();
        assertEquals(true, tem(main, main.getString(R.string.contato)));
        Apoio.anda();
        assertEquals(true, tem(main, "contact@mail.example"));
        AppCompatActivity tela = Robolectric.buildActivity(ConfiguracoesActivity.class).setup().get();
        tem(tela, tela.getString(R.string.contato));
        Apoio.anda();
        assertEquals(true, tem(tela, "suporte@contato.example"));
        tem(tela, tela.getString(R.string.termos));
        Intent termos = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, termos.getAction());
        assertEquals("https://www.loja-app.example/termos", termos.getDataString());
        assertEquals("Versão 1.0 (1)", ((TextView) tela.findViewById(R.id.versao)).getText().toString());
    }
}
