package dws.spotparty.interfaces;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import dws.spotparty.Apoio;
import dws.spotparty.R;
import dws.spotparty.servicos.Notificacoes;
import dws.spotparty.servicos.SpotParty;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void limpa() {
        Apoio.limpa();
    }

    private AppCompatActivity abre() {
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Apoio.anda();
        return main;
    }

    private static void escreve(View raiz, int id, String texto) {
        ((TextView) raiz.findViewById(id)).setText(texto);
    }

    // A user with no group creates the first private one.
    @Test
    @SuppressWarnings("unchecked")
    public void criaPrimeiroGrupo() {
        String eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "cpf", "12-34.567.890");
        View add = abre().findViewById(R.id.add_grupo);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        Map<String, Object> grupos = (Map<String, Object>) Apoio.le("grupos");
        assertEquals(1, grupos.size());
        String gid = grupos.keySet().iterator().next();
        assertEquals("privado", ((Map<String, Object>) grupos.get(gid)).get("tipo"));
        assertEquals("adm", Apoio.le("gruposUsers/" + gid + "/" + eu + "/funcao"));
    }

    // A user without purchase data is asked for it and it is saved.
    @Test
    public void completaDados() {
        String eu = Apoio.entra("ana@spot.test", "nickname", "anabela");
        View dialogo = ((DialogFragment) abre().getSupportFragmentManager().findFragmentByTag("Dados")).getView();
        int[] ids = {R.id.cpf, R.id.telefone, R.id.cep, R.id.endereco, R.id.numero, R.id.complemento, R.id.bairro, R.id.estado, R.id.pais, R.id.cidade, R.id.dataNasc};
        for (int id : ids) escreve(dialogo, id, "1");
        escreve(dialogo, R.id.cidade, "Recife");
        escreve(dialogo, R.id.cpf, "12345678901");
        dialogo.findViewById(R.id.criar).performClick();
        Apoio.anda();
        assertEquals("Recife", Apoio.le("users/" + eu + "/cidade"));
        assertEquals("123.456.789-01", Apoio.le("users/" + eu + "/cpf"));
    }

    // The CEP typed in DialogoDados is looked up (stand-in server) and fills the address.
    @Test
    public void dadosBuscaCep() throws Exception {
        System.setProperty("spotparty.servidor", servidores.Servidores.iniciar(0));
        Apoio.entra("ana@spot.test", "nickname", "anabela");
        View dialogo = ((DialogFragment) abre().getSupportFragmentManager().findFragmentByTag("Dados")).getView();
        escreve(dialogo, R.id.cep, "01310-100");
        ((TextView) dialogo.findViewById(R.id.cep)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        final TextView cidade = dialogo.findViewById(R.id.cidade);
        Apoio.espera(() -> cidade.getText().length() > 0);
        assertEquals("São Paulo", cidade.getText().toString());
        assertEquals("Avenida Paulista", ((TextView) dialogo.findViewById(R.id.endereco)).getText().toString());
        escreve(dialogo, R.id.complemento, "apto 12");
        escreve(dialogo, R.id.cep, "");
        escreve(dialogo, R.id.cep, "20010-000");
        ((TextView) dialogo.findViewById(R.id.cep)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        Apoio.espera(() -> cidade.getText().toString().equals("Rio de Janeiro"));
        assertEquals("apto 12", ((TextView) dialogo.findViewById(R.id.complemento)).getText().toString());
    }

    // A signed-in user without a nickname chooses one.
    @Test
    public void escolheApelido() {
        String eu = Apoio.entra("ana@spot.test", "nickname", "", "cpf", "12-34.567.890");
        View dialogo = ((DialogFragment) abre().getSupportFragmentManager().findFragmentByTag("nick")).getView();
        escreve(dialogo, R.id.nick, "anabela");
        Apoio.anda();
        dialogo.findViewById(R.id.criar).performClick();
        assertEquals("anabela", Apoio.le("users/" + eu + "/nickname"));
    }

    /** Opens the main screen, which must start SpotParty, and runs the service it started. */
    private ServiceController<SpotParty> servico() {
        abre();
        Application app = RuntimeEnvironment.getApplication();
        Intent iniciado = shadowOf(app).getNextStartedService();
        assertEquals(SpotParty.class.getName(), iniciado.getComponent().getClassName());
        ServiceController<SpotParty> servico = Robolectric.buildService(SpotParty.class, iniciado).create().startCommand(0, 1);
        Apoio.anda();
        return servico;
    }

    // A notification written for me is shown and marked as sent; a change to another user's
    // local event of the same codigo leaves it (in SpotParty and in the Notificacoes job); of two
    // follow notices the first opens its sender's profile.
    @Test
    public void mostraNotificacao() {
        String eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "cpf", "12-34.567.890");
        Apoio.poe("notificacoes/" + eu + "/n1", Apoio.mapa("titulo", "Oi", "descricao", "Bia mandou uma mensagem", "tipo", "chat", "codigo", "1700000001", "sender", "bia", "imagem", ""));
        Apoio.poe("notificacoes/" + eu + "/n1/status", 0);
        servico();
        Robolectric.buildService(Notificacoes.class).create().get().onStartJob(null);
        Apoio.poe("eventosLocais/1700000001", Apoio.mapa("codigo", "1700000001", "uid", "bia", "data", "1/1/2020"));
        NotificationManager gerente = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(gerente).getAllNotifications().isEmpty());
        assertEquals(1L, Apoio.le("notificacoes/" + eu + "/n1/status"));
        String[] de = {"bia", "carl"};
        for (int i = 0; i < 2; i++) {
            Apoio.poe("notificacoes/" + eu + "/s" + i, Apoio.mapa("titulo", "Novo seguidor", "tipo", "seguidor", "codigo", "" + i, "sender", de[i], "imagem", ""));
            Apoio.poe("notificacoes/" + eu + "/s" + i + "/status", 0);
        }
        Intent perfil = shadowOf(shadowOf(gerente).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(PerfilActivityPreCarragamento.class.getName(), perfil.getComponent().getClassName());
        assertEquals("bia", perfil.getStringExtra("uid"));
    }

    private static Location lugar(double lat) {
        Location lugar = new Location(LocationManager.GPS_PROVIDER);
        lugar.setLatitude(lat);
        return lugar;
    }

    // The running services mark me online ("2") and alive, and write my location, then each new one.
    @Test
    public void presenca() {
        String eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "cpf", "12-34.567.890");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        gps.simulateLocation(lugar(-8.05));
        abre();
        assertEquals("-8.05", Apoio.le("users/" + eu + "/lat"));
        servico();
        assertEquals("2", Apoio.le("users/" + eu + "/online"));
        assertEquals(true, Apoio.le("users/" + eu + "/alive"));
        gps.simulateLocation(lugar(-23.5));
        Apoio.anda();
        assertEquals("-23.5", Apoio.le("users/" + eu + "/lat"));
    }

    // The Notificacoes job and SpotParty each keep one location request, at most once a minute,
    // after an update too, and drop it when destroyed.
    @Test
    public void localizacaoLiberada() {
        Apoio.entra("ana@spot.test", "nickname", "anabela", "cpf", "12-34.567.890");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        ServiceController<Notificacoes> job = Robolectric.buildService(Notificacoes.class).create();
        job.get().onStartJob(null);
        ServiceController<SpotParty> servico = Robolectric.buildService(SpotParty.class).create().startCommand(0, 1);
        gps.simulateLocation(lugar(-8.05));
        Apoio.anda();
        List<LocationRequest> pedidos = gps.getLocationRequests(LocationManager.GPS_PROVIDER);
        assertEquals(2, pedidos.size());
        for (LocationRequest pedido : pedidos) assertEquals(60000, pedido.getIntervalMillis());
        job.destroy();
        servico.destroy();
        assertTrue(gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    // When SpotParty is destroyed its broadcast starts it again.
    @Test
    public void mantemServico() {
        Apoio.entra("ana@spot.test", "nickname", "anabela", "cpf", "12-34.567.890");
        servico().destroy();
        Apoio.anda();
        Intent reinicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SpotParty.class.getName(), reinicio.getComponent().getClassName());
    }
}
