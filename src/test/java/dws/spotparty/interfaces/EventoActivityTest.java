package dws.spotparty.interfaces;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import dws.spotparty.Apoio;
import dws.spotparty.R;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventoActivityTest {
    private static final String EVENTO = "1700000000";
    private String eu;

    @Before
    public void entra() throws Exception {
        Apoio.limpa();
        System.setProperty("spotparty.servidor", servidores.Servidores.iniciar(0));
        eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "firstName", "Ana Lima", "cpf", "123.456.789-09",
                "telefone", "(81)99999-8888", "endereco", "Rua da Aurora", "numero", "10", "complemento", "apto 1",
                "bairro", "Boa Vista", "cidade", "Recife", "estado", "PE", "pais", "Brasil", "cep", "50050-000", "dataNasc", "01/02/1990");
        Apoio.poe("users/bia", Apoio.mapa("uid", "bia", "nickname", "biazinha", "avatarId", "666"));
    }

    /** An event by bia; with two prices the first lot has passed and the second is current. */
    private AppCompatActivity abre(String preco) {
        String lotes = preco.contains("*") ? "1/1/2020*20/5/2030" : "20/5/2030";
        Apoio.poe("eventos/" + EVENTO, Apoio.mapa("codigo", EVENTO, "nome", "Festa", "data", "20/5/2030", "dataLote", lotes, "preco", preco,
                "uid", "bia", "vendas", "1", "end", "Recife", "atracoes", "", "descricao", "", "contato", "", "imagem", "file:///festa.png", "classe", "local"));
        AppCompatActivity evento = Robolectric.buildActivity(EventoActivity.class, new Intent().putExtra("codigo", EVENTO)).setup().get();
        Apoio.anda();
        return evento;
    }

    private static View dialogo(AppCompatActivity tela, String tag) {
        return ((DialogFragment) tela.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static View pagina(AppCompatActivity evento, Class<?> tipo) {
        for (Fragment f : evento.getSupportFragmentManager().getFragments()) if (tipo.isInstance(f)) return f.getView();
        return null;
    }

    /** Purchase: the event's buy button, a method in DialogoEscolhePagamento, then the checkout's confirm. */
    private AppCompatActivity compra(String preco, int metodo) throws Exception {
        AppCompatActivity evento = abre(preco);
        evento.findViewById(R.id.butaum2).performClick();
        Apoio.anda();
        View escolhe = dialogo(evento, "escolhepagamento");
        escolhe.findViewById(R.id.linearUser).performClick();
        escolhe.findViewById(metodo).performClick();
        Apoio.anda();
        if (metodo == R.id.btCredito) {
            View cartao = dialogo(evento, "dialogo_cartao_credito");
            cartao.findViewById(R.id.pagarCartao).performClick();
            assertNull(shadowOf(evento).getNextStartedActivity());
            String[][] campos = {{"titularCartao", "ANA LIMA"}, {"numeroCartao", "4111111111111111"}, {"mesCartao", "12"}, {"anoCartao", "2030"}, {"cvvCartao", "123"}};
            for (String[] c : campos) ((TextView) cartao.findViewById(evento.getResources().getIdentifier(c[0], "id", evento.getPackageName()))).setText(c[1]);
            cartao.findViewById(R.id.pagarCartao).performClick();
        }
        final AppCompatActivity fim = Robolectric.buildActivity(FinalizaActivityCartao.class, shadowOf(evento).getNextStartedActivity()).setup().get();
        Apoio.anda();
        // The checkout asks for the phone-state permission on opening: allowed for the card, refused for the boleto.
        if (metodo != R.id.btGratuito) responde(fim, metodo == R.id.btCredito);
        if (metodo == R.id.btCredito) {
            final Spinner parcelas = fim.findViewById(R.id.spinner);
            Apoio.espera(() -> parcelas.getAdapter() != null);
            shadowOf(fim.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        fim.findViewById(R.id.bt_confirm).performClick();
        // The boleto payment asks again, and now it is allowed.
        if (metodo == R.id.btBoleto) responde(fim, true);
        Apoio.espera(() -> {
            // The provider approves what waits for payment, as the card checkout polls for it.
            servidores.Pagamentos.situacoes().replaceAll((codigo, situacao) -> "APPROVED");
            return fim.getSupportFragmentManager().getFragments().size() > 0;
        });
        return fim;
    }

    private static void responde(AppCompatActivity fim, boolean permite) {
        ShadowActivity.PermissionsRequest pedido = shadowOf(fim).getLastRequestedPermission();
        if (permite) shadowOf(fim.getApplication()).grantPermissions(pedido.requestedPermissions);
        int resposta = permite ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        fim.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{resposta});
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> unica(String caminho) {
        Map<String, Object> m = (Map<String, Object>) Apoio.le(caminho);
        assertEquals(1, m.size());
        return (Map<String, Object>) m.values().iterator().next();
    }

    // The page shows the current lot's price and the guests, each once after a new one joins;
    // the organiser's name opens her profile once, not again when a user changes.
    @Test
    public void detalhes() {
        Apoio.poe("convidados/" + EVENTO + "/c1", Apoio.mapa("uid", "bia"));
        AppCompatActivity evento = abre("20,00*30,00");
        View pagina = pagina(evento, EventoActivity.EventoFragment.class);
        assertEquals("30,00R$", ((TextView) pagina.findViewById(R.id.item_preco)).getText().toString());
        assertEquals(1, ((RecyclerView) pagina.findViewById(R.id.conv)).getAdapter().getItemCount());
        Apoio.poe("convidados/" + EVENTO + "/c2", Apoio.mapa("uid", eu));
        assertEquals(2, ((RecyclerView) pagina.findViewById(R.id.conv)).getAdapter().getItemCount());
        TextView organizador = pagina.findViewById(R.id.nome);
        ((Spanned) organizador.getText()).getSpans(0, organizador.length(), ClickableSpan.class)[0].onClick(organizador);
        Apoio.anda();
        assertEquals(PerfilActivityNV.class.getName(), shadowOf(evento).getNextStartedActivity().getComponent().getClassName());
        Apoio.poe("users/bia/online", "1");
        assertNull(shadowOf(evento).getNextStartedActivity());
    }

    // A message sent in the discussion is stored under the event and listed, also after another event's page.
    @Test
    public void discussao() {
        AppCompatActivity evento = abre("20,00*30,00");
        Apoio.poe("eventos/1700000009", Apoio.le("eventos/" + EVENTO));
        Robolectric.buildActivity(EventoActivity.class, new Intent().putExtra("codigo", "1700000009")).setup();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(evento);
        View chat = pagina(evento, EventoActivity.ChatFragment.class);
        ((TextView) chat.findViewById(R.id.mensagem)).setText("Quem vai?");
        chat.findViewById(R.id.envia).performClick();
        Apoio.anda();
        assertEquals("Quem vai?", unica("chat/" + EVENTO).get("mensagem"));
        assertEquals(1, ((RecyclerView) chat.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    // A card purchase of the current lot is recorded as my ticket and I join the guests.
    @Test
    public void compraComCartao() throws Exception {
        AppCompatActivity fim = compra("20,00*30,00", R.id.btCredito);
        assertTrue(dialogo(fim, "dialogo_cartao_credito") != null);
        Map<String, Object> ticket = unica("tempo/" + eu);
        assertEquals("2", ticket.get("pago"));
        assertEquals("30.0", ((TextView) fim.findViewById(R.id.tv_total)).getText().toString());
        assertEquals(6, ((Spinner) fim.findViewById(R.id.spinner)).getAdapter().getCount());
        assertEquals(eu, unica("convidados/" + EVENTO).get("uid"));
    }

    // A boleto purchase shows the boleto's link and records a ticket I can list, and I join the guests.
    @Test
    public void compraComBoleto() throws Exception {
        AppCompatActivity fim = compra("20,00*30,00", R.id.btBoleto);
        assertTrue(((TextView) dialogo(fim, "boleto").findViewById(R.id.tv_message)).getText().toString().contains("/boleto/"));
        Map<String, Object> ticket = unica("tempo/" + eu);
        assertEquals(EVENTO, ticket.get("codigoEvento"));
        assertEquals("1", ticket.get("pago"));
        assertEquals(eu, unica("convidados/" + EVENTO).get("uid"));
        assertEquals("0", Apoio.le("ingressos/" + eu + "/" + EVENTO + "/pago"));
    }

    // With every lot's date passed the checkout still opens, showing no total.
    @Test
    public void loteEncerrado() {
        AppCompatActivity evento = abre("20,00");
        Apoio.poe("eventos/" + EVENTO + "/dataLote", "1/1/2020");
        evento.findViewById(R.id.butaum2).performClick();
        Apoio.anda();
        View escolhe = dialogo(evento, "escolhepagamento");
        escolhe.findViewById(R.id.linearUser).performClick();
        escolhe.findViewById(R.id.btBoleto).performClick();
        Apoio.anda();
        AppCompatActivity fim = Robolectric.buildActivity(FinalizaActivityCartao.class, shadowOf(evento).getNextStartedActivity()).setup().get();
        assertEquals("", ((TextView) fim.findViewById(R.id.tv_total)).getText().toString());
    }

    // A free event is reserved without payment.
    @Test
    public void reservaGratuita() throws Exception {
        AppCompatActivity fim = compra("0", R.id.btGratuito);
        assertEquals("Reserva realizada com sucesso.", ((TextView) dialogo(fim, "dialogo_cartao_credito").findViewById(R.id.tv_message)).getText().toString());
        assertEquals(eu, unica("convidados/" + EVENTO).get("uid"));
    }
}
