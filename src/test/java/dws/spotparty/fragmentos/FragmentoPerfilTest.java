package dws.spotparty.fragmentos;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import dws.spotparty.Apoio;
import dws.spotparty.R;
import dws.spotparty.interfaces.EditarPerfilActivity;
import dws.spotparty.interfaces.IngressosActivity;
import dws.spotparty.interfaces.MainActivity;
import dws.spotparty.interfaces.SeguidoresActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentoPerfilTest {

    // The profile tab shows my user node, my follow and follower counts, tickets and posts.
    @Test
    public void mostraMeuPerfil() {
        Apoio.limpa();
        String eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "cpf", "12-34.567.890",
                "firstName", "Ana Lima", "bio", "Forró", "status", "Dançar");
        Apoio.poe("seguidores/" + eu + "/bob", Apoio.mapa("uid", "bob"));
        Apoio.poe("seguidores/bob/" + eu, Apoio.mapa("uid", eu));
        Apoio.poe("seguidores/bob/carl", Apoio.mapa("uid", "carl"));
        Apoio.poe("tempo/" + eu + "/c1", Apoio.mapa("chave", "e1"));
        Apoio.poe("postagens/1", Apoio.mapa("pid", "1", "uid", eu, "conteudo", "file:///p.jpg"));
        Apoio.poe("postagens/2", Apoio.mapa("pid", "2", "uid", "bob", "conteudo", "file:///p.jpg"));
        // My post shows though 50 newer ones are bob's.
        for (int i = 3; i <= 51; i++) Apoio.poe("postagens/" + i, Apoio.mapa("pid", "" + i, "uid", "bob", "conteudo", "file:///p.jpg"));
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_usr).performClick();
        Apoio.anda();
        View perfil = main.getSupportFragmentManager().findFragmentByTag("5").getView();
        assertEquals(View.VISIBLE, perfil.getVisibility());
        String[][] visto = {{"nick", "@anabela"}, {"nome", "Ana Lima"}, {"bio", "Forró"}, {"status", "Dançar"},
                {"numSeguindo", "001"}, {"numSeguidores", "001"}, {"numeroIngressos", "001"}};
        for (String[] v : visto) {
            assertEquals(v[1], ((TextView) perfil.findViewById(main.getResources().getIdentifier(v[0], "id", main.getPackageName()))).getText().toString());
        }
        assertEquals(1, ((RecyclerView) perfil.findViewById(R.id.rv_timeline)).getAdapter().getItemCount());
        Apoio.poe("users/" + eu + "/bio", "Xote");
        Apoio.poe("tempo/" + eu + "/c2", Apoio.mapa("chave", "e2"));
        assertEquals("002", ((TextView) perfil.findViewById(R.id.numeroIngressos)).getText().toString());
        ShadowActivity tela = shadowOf(main);
        tela.clearNextStartedActivities();
        perfil.findViewById(R.id.seguidores).performClick();
        assertEquals(eu, tela.getNextStartedActivity().getStringExtra("uid"));
        perfil.findViewById(R.id.editar_perfil).performClick();
        assertEquals(EditarPerfilActivity.class.getName(), tela.getNextStartedActivity().getComponent().getClassName());
    }

    // My profile's tickets button lists my purchase.
    @Test
    public void meusIngressos() {
        Apoio.limpa();
        String eu = Apoio.entra("ana@spot.test", "nickname", "anabela", "firstName", "Ana", "cpf", "12-34.567.890");
        Apoio.poe("eventos/1700000000", Apoio.mapa("codigo", "1700000000", "nome", "Festa", "data", "20/5/2030", "preco", "30,00",
                "uid", "bia", "imagem", "file:///festa.png", "end", "Recife"));
        Apoio.poe("tempo/" + eu + "/p1", Apoio.mapa("codigoEvento", "1700000000", "codigoUser", eu, "nomeUser", "Ana", "documentoUser", "12-34.567.890",
                "tempoCompra", "1700000100", "nid", "34191", "pago", "1"));
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_usr).performClick();
        Apoio.anda();
        main.getSupportFragmentManager().findFragmentByTag("5").getView().findViewById(R.id.abrirIngressos).performClick();
        Apoio.anda();
        AppCompatActivity ingressos = Robolectric.buildActivity(IngressosActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Apoio.anda();
        assertEquals(1, ((RecyclerView) ingressos.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }
}
