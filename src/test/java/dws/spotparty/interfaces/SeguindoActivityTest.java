package dws.spotparty.interfaces;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import dws.spotparty.Apoio;
import dws.spotparty.R;
import dws.spotparty.assistentes.Referencias;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeguindoActivityTest {

    private String eu;

    @Before
    public void dados() {
        Apoio.limpa();
        Apoio.poe("users/bob", Apoio.mapa("uid", "bob", "nickname", "bobzinho", "firstName", "Bob", "avatarId", "666"));
        Apoio.poe("users/carl", Apoio.mapa("uid", "carl", "nickname", "carlito", "firstName", "Carl", "avatarId", "666"));
        Apoio.poe("seguidores/bob/carl", Apoio.mapa("uid", "carl"));
        eu = Apoio.entra("ana@spot.test", "nickname", "anabela");
        Apoio.poe("seguidores/" + eu + "/bob", Apoio.mapa("uid", "bob"));
    }

    private SeguindoActivity abre(String uid) {
        SeguindoActivity tela = Robolectric.buildActivity(SeguindoActivity.class, new Intent().putExtra("uid", uid)).setup().get();
        Apoio.anda();
        return tela;
    }

    // Bob's list shows whom he follows; a row opens that profile.
    @Test
    public void listaQuemSegue() {
        SeguindoActivity tela = abre("bob");
        RecyclerView lista = tela.findViewById(R.id.recycler);
        assertEquals(1, lista.getChildCount());
        assertEquals("@carlito", ((TextView) lista.getChildAt(0).findViewById(R.id.nick)).getText().toString());
        lista.getChildAt(0).performClick();
        Apoio.anda();
        assertEquals(PerfilActivityNV.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        assertEquals("carl", Referencias.convidado.getUid());
        // carl's account is deleted while his row is shown: the row must not crash the list.
        Apoio.poe("users/carl", null);
    }

    // My own list: "deixar" asks in DialogoDeixarSeguir, naming @nick, then removes the follow and its row.
    @Test
    public void deixaDeSeguirPelaLista() {
        SeguindoActivity tela = abre(eu);
        View linha = ((RecyclerView) tela.findViewById(R.id.recycler)).getChildAt(0);
        linha.findViewById(R.id.deletar).performClick();
        Apoio.anda();
        View d = ((DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("deixar")).getView();
        assertTrue(((TextView) d.findViewById(R.id.info)).getText().toString().endsWith(" @bobzinho."));
        d.findViewById(R.id.deixar).performClick();
        Apoio.anda();
        assertNull(Apoio.le("seguidores/" + eu + "/bob"));
        assertEquals(0, ((RecyclerView) tela.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    // The dialog closed before bob's profile arrives: the late load must not reach it.
    @Test
    public void fechaAntesDoPerfil() {
        SeguindoActivity tela = abre(eu);
        ((RecyclerView) tela.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.deletar).performClick();
        tela.getSupportFragmentManager().executePendingTransactions();
        ((DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("deixar")).dismiss();
        tela.getSupportFragmentManager().executePendingTransactions();
        Apoio.anda();
        assertEquals("bob", Apoio.le("seguidores/" + eu + "/bob/uid"));
    }
}
