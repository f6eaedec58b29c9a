package dws.spotparty.interfaces;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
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
public class ListaGruposActivityTest {

    private static void grupo(String gid, String nome, String tipo, String membro) {
        Apoio.poe("grupos/" + gid, Apoio.mapa("codigo", gid, "nome", nome, "descricao", "", "imagem", "capa.png", "uid", membro, "tipo", tipo));
        Apoio.poe("gruposUsers/" + gid + "/" + membro, Apoio.mapa("uid", membro, "gid", gid, "funcao", "adm"));
    }

    private static int itens(AppCompatActivity tela, int id) {
        return ((RecyclerView) tela.findViewById(id)).getAdapter().getItemCount();
    }

    // The strips show my private and public groups; the list skips chats and other people's groups, searches by name, opens the group.
    @Test
    public void navegaEPesquisa() {
        Apoio.limpa();
        String eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "cpf", "12-34.567.890");
        grupo("1700000001", "Amigos", "privado", eu);
        grupo("1700000002", "Sarau", "publico", eu);
        grupo("1700000003", "", "chat", eu);
        grupo("1700000004", "Samba", "publico", "bia");
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Apoio.anda();
        assertEquals(1, itens(main, R.id.recyclerGrupos));
        assertEquals(1, ((RecyclerView) main.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.recycler)).getAdapter().getItemCount());
        main.findViewById(R.id.grupos).performClick();
        AppCompatActivity lista = Robolectric.buildActivity(ListaGruposActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Apoio.anda();
        assertEquals(2, itens(lista, R.id.recycler));
        // A listed group that changes, and a group I join meanwhile, each show once.
        Apoio.poe("grupos/1700000001/descricao", "Festa");
        grupo("1700000005", "Roda", "privado", eu);
        assertEquals(3, itens(lista, R.id.recycler));
        ((TextView) lista.findViewById(R.id.pesquisa)).setText("Sa");
        Apoio.anda();
        RecyclerView recycler = lista.findViewById(R.id.recycler);
        assertEquals(1, recycler.getAdapter().getItemCount());
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent aberta = shadowOf(lista).getNextStartedActivity();
        assertEquals(GrupoActivity.class.getName(), aberta.getComponent().getClassName());
        assertEquals("1700000002", aberta.getStringExtra("codigo"));
    }
}
