package dws.spotparty.dialogos;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import dws.spotparty.Apoio;
import dws.spotparty.R;
import dws.spotparty.assistentes.Referencias;
import dws.spotparty.interfaces.EventoActivity;
import dws.spotparty.interfaces.FinalizaActivityCartao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogoEscolhePagamentoTest {

    private AppCompatActivity tela;
    private String eu;

    private View escolhe(String preco) {
        Apoio.poe("eventos/e1", Apoio.mapa("codigo", "e1", "nome", "Forró", "data", "20/5/2099", "dataLote", "20/5/2099",
                "preco", preco, "uid", eu, "classe", "pago", "vendas", "1", "end", "", "atracoes", "", "descricao", "", "contato", ""));
        tela = Robolectric.buildActivity(EventoActivity.class, new Intent().putExtra("codigo", "e1")).setup().get();
        tela.findViewById(R.id.butaum2).performClick();
        Apoio.anda();
        View dialogo = ((DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("escolhepagamento")).getView();
        assertEquals("@anabela", ((TextView) dialogo.findViewById(R.id.nick)).getText().toString());
        dialogo.findViewById(R.id.linearUser).performClick();
        assertEquals(View.VISIBLE, dialogo.findViewById(R.id.linearEscolhe).getVisibility());
        return dialogo;
    }

    private Intent proxima() {
        Apoio.anda();
        Intent i = shadowOf(tela).getNextStartedActivity();
        assertEquals(FinalizaActivityCartao.class.getName(), i.getComponent().getClassName());
        return i;
    }

    // A paid event offers card (to the card dialog) and boleto (to checkout, buyer set); a free one only "Gratuito".
    @Test
    public void escolheForma() {
        Apoio.limpa();
        eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "cpf", "1");
        escolhe("30").findViewById(R.id.btCredito).performClick();
        Apoio.anda();
        assertNotNull(tela.getSupportFragmentManager().findFragmentByTag("dialogo_cartao_credito"));
        assertEquals("dialogo_cartao_credito", Referencias.metodoCompra);
        assertEquals("e1", Referencias.eventoCompra.getCodigo());
        Referencias.usuarioCompra = null;
        escolhe("30").findViewById(R.id.btBoleto).performClick();
        assertEquals("boleto", proxima().getStringExtra("pagamento"));
        assertEquals(eu, Referencias.usuarioCompra.getUid());
        View gratis = escolhe("0");
        assertEquals(View.GONE, gratis.findViewById(R.id.btCredito).getVisibility());
        assertEquals(View.GONE, gratis.findViewById(R.id.btBoleto).getVisibility());
        gratis.findViewById(R.id.btGratuito).performClick();
        assertEquals("gratuito", proxima().getStringExtra("pagamento"));
    }

    // The CEP typed in the dialog is looked up (stand-in server) and fills the address.
    @Test
    public void buscaCep() throws Exception {
        System.setProperty("spotparty.servidor", servidores.Servidores.iniciar(0));
        Apoio.limpa();
        eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "cpf", "1");
        View dialogo = escolhe("30");
        TextView cep = dialogo.findViewById(R.id.cep);
        cep.setText("01310-100");
        cep.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        final TextView endereco = dialogo.findViewById(R.id.endereco);
        Apoio.espera(() -> endereco.getText().length() > 0);
        assertEquals("Avenida Paulista", endereco.getText().toString());
        assertEquals("SP", ((TextView) dialogo.findViewById(R.id.estado)).getText().toString());
    }
}
