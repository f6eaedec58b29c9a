package dws.spotparty.assistentes;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dws.spotparty.Apoio;
import dws.spotparty.objetos.Notificacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class NotificacaoSeguidorTest {

    private String eu;

    @Before
    public void entrar() {
        Apoio.limpa();
        eu = Apoio.entra("eu@exemplo.com");
    }

    private static DataSnapshot ler(Query consulta) {
        final DataSnapshot[] lido = new DataSnapshot[1];
        consulta.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                lido[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        Apoio.anda();
        return lido[0];
    }

    /** The one notification the services' query (status == 0) finds for the recipient. */
    private static Notificacao pendente(String uid) {
        DataSnapshot pendentes = ler(FirebaseDatabase.getInstance().getReference().child("notificacoes").child(uid).orderByChild("status").equalTo(0));
        Notificacao unica = null;
        for (DataSnapshot s : pendentes.getChildren()) {
            assertNull(unica);
            unica = s.getValue(Notificacao.class);
        }
        return unica;
    }

    @Test
    public void notificacaoChegaAoDestinatarioComoPendenteDoRemetente() {
        EnviarNotificacao.enviar(EnviarNotificacao.criarNotificacao("Nova mensagem", "Ana: oi", "", "chat", "bob", "1234"));
        Notificacao n = pendente("bob");
        assertEquals(eu, n.getSender());
        assertEquals("chat", n.getTipo());
        assertEquals("1234", n.getCodigo());
        assertEquals("Ana: oi", n.getDescricao());
    }
}
