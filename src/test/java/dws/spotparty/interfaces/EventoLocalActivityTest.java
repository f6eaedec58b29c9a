package dws.spotparty.interfaces;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import dws.spotparty.Apoio;
import dws.spotparty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventoLocalActivityTest {

    private static String texto(AppCompatActivity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    // The event page shows the event, and "participar" makes me a member of its group.
    @Test
    public void participa() {
        Apoio.limpa();
        String eu = Apoio.entra("ana@spot.test", "nickname", "anabela");
        Apoio.poe("users/bia", Apoio.mapa("uid", "bia", "nickname", "biazinha", "avatarId", "666"));
        Apoio.poe("eventosLocais/1700000000", Apoio.mapa("codigo", "1700000000", "nome", "Sarau", "end", "Praça", "data", "20/5/2030",
                "hora", "", "tipo", "MUSICA", "like", "1", "deslike", "0", "pessoas", "7", "uid", "bia", "imagem", "capa.png"));
        Apoio.poe("gruposUsers/1700000000/bia", Apoio.mapa("uid", "bia", "gid", "1700000000", "funcao", "adm"));
        AppCompatActivity tela = Robolectric.buildActivity(EventoLocalActivity.class, new Intent().putExtra("codigo", "1700000000")).setup().get();
        Apoio.anda();
        assertEquals("Sarau", texto(tela, R.id.nomeEvento));
        assertEquals("007", texto(tela, R.id.numeroPessoas));
        assertEquals(View.GONE, tela.findViewById(R.id.lotado).getVisibility());
        // The owner's @nick opens the profile once; a later change to a user does not reopen it.
        TextView dono = tela.findViewById(R.id.nome);
        ((Spanned) dono.getText()).getSpans(0, dono.length(), ClickableSpan.class)[0].onClick(dono);
        Apoio.anda();
        assertEquals(PerfilActivityNV.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        Apoio.poe("users/bia/lat", -8.05);
        assertNull(shadowOf(tela).getNextStartedActivity());
        tela.findViewById(R.id.participar).performClick();
        Apoio.anda();
        assertEquals("user", Apoio.le("gruposUsers/1700000000/" + eu + "/funcao"));
        // "deixar grupo" on my row leaves this event's group.
        RecyclerView membros = tela.findViewById(R.id.recycler);
        for (int i = 0; i < 2; i++) {
            View sair = membros.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.deletar);
            if (sair.getVisibility() == View.VISIBLE) sair.performClick();
        }
        assertNull(Apoio.le("gruposUsers/1700000000/" + eu));
    }
}
