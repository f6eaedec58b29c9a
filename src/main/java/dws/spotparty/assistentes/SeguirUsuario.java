package dws.spotparty.assistentes;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import dws.spotparty.objetos.Seguidor;

/**
 * Follow and unfollow: seguidores/&lt;me&gt;/&lt;uid&gt; = {uid}.
 */
public class SeguirUsuario {

    private static DatabaseReference seguidores() {
        return FirebaseDatabase.getInstance().getReference().child("seguidores").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /** Follows uid and sends that user a "seguidor" notification from me. */
    public static void seguir(String uid) {
        Seguidor seguidor = new Seguidor();
        seguidor.setUid(uid);
        seguidores().child(uid).setValue(seguidor);
        String codigo = String.valueOf(System.currentTimeMillis() / 1000);
        EnviarNotificacao.enviar(EnviarNotificacao.criarNotificacao("Novo seguidor", "Você tem um novo seguidor!", "", "seguidor", uid, codigo));
    }

    /** Unfollows seguidor's user; does nothing for null. */
    public static void deixarDeSeguir(Seguidor seguidor, Context context) {
        if (seguidor != null) {
            seguidores().child(seguidor.getUid()).removeValue();
        }
    }
}
