package dws.spotparty.interfaces;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import dws.spotparty.Apoio;
import dws.spotparty.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PerfilActivityNVTest {

    private String eu;
    private PerfilActivityNV perfil;

    // The loading step (as a follower notification opens it) reads bob once and opens his profile.
    @Before
    public void abrePerfil() {
        Apoio.limpa();
        Apoio.poe("users/bob", Apoio.mapa("uid", "bob", "nickname", "bobzinho", "firstName", "Bob Reis", "avatarId", "666"));
        Apoio.poe("seguidores/bob/carl", Apoio.mapa("uid", "carl"));
        eu = Apoio.entra("ana@spot.test", "nickname", "anabela");
        PerfilActivityPreCarragamento pre = Robolectric.buildActivity(PerfilActivityPreCarragamento.class,
                new Intent().putExtra("uid", "bob")).setup().get();
        Apoio.anda();
        Intent i = shadowOf(pre).getNextStartedActivity();
        assertEquals(PerfilActivityNV.class.getName(), i.getComponent().getClassName());
        perfil = Robolectric.buildActivity(PerfilActivityNV.class, i).setup().get();
        Apoio.anda();
        Apoio.poe("users/bob/online", "1");
        assertNull(shadowOf(pre).getNextStartedActivity());
    }

    @Test
    public void mostraPerfil() {
        assertEquals("@bobzinho", ((TextView) perfil.findViewById(R.id.nick)).getText().toString());
        assertEquals("Bob Reis", ((TextView) perfil.findViewById(R.id.nome)).getText().toString());
        assertEquals("001", ((TextView) perfil.findViewById(R.id.numSeguindo)).getText().toString());
        assertEquals(View.GONE, perfil.findViewById(R.id.editar_perfil).getVisibility());
        Apoio.poe("tempo/bob/c1", Apoio.mapa("codigoEvento", "101"));
        assertEquals("001", ((TextView) perfil.findViewById(R.id.numeroIngressos)).getText().toString());
        // bob's post shows though 50 newer ones are carl's.
        Map<String, Object> postagens = new HashMap<>();
        for (int i = 1; i <= 51; i++) postagens.put("" + i, Apoio.mapa("pid", "" + i, "uid", i == 1 ? "bob" : "carl", "conteudo", "file:///p.jpg"));
        Apoio.poe("postagens", postagens);
        assertEquals(1, ((RecyclerView) perfil.findViewById(R.id.rv_timeline)).getAdapter().getItemCount());
    }

    // Follow writes seguidores/<me>/bob and notifies bob; unfollow removes it; the buttons flip.
    @Test
    @SuppressWarnings("unchecked")
    public void segueEDeixaDeSeguir() {
        perfil.findViewById(R.id.seguir).performClick();
        Apoio.anda();
        assertEquals("bob", Apoio.le("seguidores/" + eu + "/bob/uid"));
        Map<String, Object> aviso = (Map<String, Object>) ((Map<String, Object>) Apoio.le("notificacoes/bob")).values().iterator().next();
        assertEquals("seguidor", aviso.get("tipo"));
        assertEquals(eu, aviso.get("sender"));
        assertEquals(View.GONE, perfil.findViewById(R.id.seguir).getVisibility());
        perfil.findViewById(R.id.deixar_seguir).performClick();
        Apoio.anda();
        assertNull(Apoio.le("seguidores/" + eu + "/bob"));
        assertEquals(View.VISIBLE, perfil.findViewById(R.id.seguir).getVisibility());
    }

    // "mais" → abusive writes the report against bob, by me, and closes the dialog.
    @Test
    @SuppressWarnings("unchecked")
    public void denuncia() {
        perfil.findViewById(R.id.mais).performClick();
        Apoio.anda();
        DialogFragment d = (DialogFragment) perfil.getSupportFragmentManager().findFragmentByTag("denuncia");
        d.getView().findViewById(R.id.abusivo).performClick();
        Apoio.anda();
        Map<String, Object> denuncia = (Map<String, Object>) ((Map<String, Object>) Apoio.le("denuncias/bob")).values().iterator().next();
        assertEquals(Apoio.mapa("uid", "bob", "denuncia", "2", "did", eu, "tempo", (String) denuncia.get("tempo")), denuncia);
        assertNull(perfil.getSupportFragmentManager().findFragmentByTag("denuncia"));
    }
}
