package dws.spotparty.interfaces;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dws.spotparty.Apoio;
import dws.spotparty.R;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GrupoInfoActivityTest {
    private static final String GID = "1700000001";
    private String eu;

    @Before
    public void entra() {
        Apoio.limpa();
        eu = Apoio.entra("ana@spot.test", "firstName", "Ana", "nickname", "anabela");
        Apoio.poe("users/bia", Apoio.mapa("uid", "bia", "firstName", "Bia", "nickname", "biazinha", "avatarId", "666"));
        Apoio.poe("grupos/" + GID, Apoio.mapa("codigo", GID, "nome", "Amigos", "descricao", "Festa", "imagem", "capa.png", "uid", eu, "tipo", "privado"));
        Apoio.poe("gruposUsers/" + GID + "/" + eu, Apoio.mapa("uid", eu, "gid", GID, "funcao", "adm"));
    }

    /** The group chat's header opens the info screen. */
    private AppCompatActivity abre() {
        AppCompatActivity chat = Robolectric.buildActivity(GrupoActivity.class, new Intent().putExtra("codigo", GID)).setup().get();
        Apoio.anda();
        chat.getSupportActionBar().getCustomView().findViewById(R.id.edita).performClick();
        AppCompatActivity info = Robolectric.buildActivity(GrupoInfoActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        shadowOf(info.getMainLooper()).idleFor(Duration.ofMillis(500));
        return info;
    }

    // The owner renames the group, rewrites its description and gives it a cover.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editaGrupo() throws Exception {
        AppCompatActivity info = abre();
        ((TextView) info.findViewById(R.id.nomeGrupo)).setText("Amigas");
        ((TextView) info.findViewById(R.id.bioGrupo)).setText("Sarau");
        info.findViewById(R.id.salvar).performClick();
        Apoio.anda();
        assertEquals("Amigas", Apoio.le("grupos/" + GID + "/nome"));
        assertEquals("Sarau", Apoio.le("grupos/" + GID + "/descricao"));
        info.findViewById(R.id.eimg).performClick();
        Apoio.corta(info);
        Apoio.anda();
        String imagem = (String) Apoio.le("grupos/" + GID + "/imagem");
        assertTrue(imagem.endsWith("capaGrupo/" + GID + ".jpg") && new File(Uri.parse(imagem).getPath()).isFile());
    }

    // The owner adds a member by @nick, who is told so.
    @Test
    @SuppressWarnings("unchecked")
    public void adicionaMembro() {
        AppCompatActivity info = abre();
        View linha = ((RecyclerView) info.findViewById(R.id.recyclerParticipantes)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ana (Administrador)", ((TextView) linha.findViewById(R.id.nome)).getText().toString());
        linha.performClick();
        Apoio.anda();
        assertEquals(PerfilActivityNV.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        ((TextView) info.findViewById(R.id.nick)).setText("@biazinha");
        Apoio.anda();
        info.findViewById(R.id.addParticipante).performClick();
        Apoio.anda();
        assertEquals("user", Apoio.le("gruposUsers/" + GID + "/bia/funcao"));
        Map<String, Object> avisos = (Map<String, Object>) Apoio.le("notificacoes/bia");
        assertEquals("Você foi adicionado ao grupo Amigos", ((Map<String, Object>) avisos.values().iterator().next()).get("descricao"));
        ((TextView) info.findViewById(R.id.nick)).setText("@biazinha");
        Apoio.poe("users/" + eu + "/lat", -23.5);
        Apoio.anda();
        assertEquals(1, ((Map<String, Object>) Apoio.le("notificacoes/bia")).size());
        assertNull(shadowOf(info).getNextStartedActivity());
        assertEquals("@biazinha", ((TextView) info.findViewById(R.id.nick)).getText().toString());
    }

    // The owner removes a member from the members list.
    @Test
    public void removeMembro() {
        Apoio.poe("gruposUsers/" + GID + "/bia", Apoio.mapa("uid", "bia", "gid", GID, "funcao", "user"));
        RecyclerView membros = abre().findViewById(R.id.recyclerParticipantes);
        for (int i = 0; ; i++) {
            View remover = membros.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.deletar);
            if (remover.getVisibility() == View.VISIBLE) {
                remover.performClick();
                break;
            }
        }
        Apoio.anda();
        assertNull(Apoio.le("gruposUsers/" + GID + "/bia"));
        assertEquals("adm", Apoio.le("gruposUsers/" + GID + "/" + eu + "/funcao"));
    }

    // The owner deletes the group and its members.
    @Test
    public void apagaGrupo() {
        AppCompatActivity info = abre();
        ViewGroup coluna = (ViewGroup) info.findViewById(R.id.recyclerParticipantes).getParent();
        coluna.getChildAt(coluna.getChildCount() - 1).performClick();
        Apoio.anda();
        assertNull(Apoio.le("grupos/" + GID));
        assertNull(Apoio.le("gruposUsers/" + GID));
        assertTrue(info.isFinishing());
    }
}
