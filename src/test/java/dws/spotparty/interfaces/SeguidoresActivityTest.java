package dws.spotparty.interfaces;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import dws.spotparty.Apoio;
import dws.spotparty.R;
import dws.spotparty.assistentes.Referencias;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeguidoresActivityTest {

    // Bob's followers are those whose lists hold bob (not those he follows); a row opens the profile;
    // a new follower adds one row, not the old ones again.
    @Test
    public void listaSeguidores() {
        Apoio.limpa();
        Apoio.poe("users/bob", Apoio.mapa("uid", "bob", "nickname", "bobzinho", "avatarId", "666"));
        Apoio.poe("users/carl", Apoio.mapa("uid", "carl", "nickname", "carlito", "avatarId", "666"));
        Apoio.poe("seguidores/carl/bob", Apoio.mapa("uid", "bob"));
        Apoio.poe("seguidores/bob/dan", Apoio.mapa("uid", "dan"));
        String eu = Apoio.entra("ana@spot.test", "nickname", "anabela");
        SeguidoresActivity tela = Robolectric.buildActivity(SeguidoresActivity.class, new Intent().putExtra("uid", "bob")).setup().get();
        Apoio.anda();
        RecyclerView lista = tela.findViewById(R.id.recycler);
        assertEquals(1, lista.getChildCount());
        assertEquals("@carlito", ((TextView) lista.getChildAt(0).findViewById(R.id.nick)).getText().toString());
        lista.getChildAt(0).performClick();
        Apoio.anda();
        assertEquals(PerfilActivityNV.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        assertEquals("carl", Referencias.convidado.getUid());
        Apoio.poe("seguidores/" + eu + "/bob", Apoio.mapa("uid", "bob"));
        assertEquals(2, lista.getAdapter().getItemCount());
    }
}
