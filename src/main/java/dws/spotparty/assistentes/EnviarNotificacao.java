package dws.spotparty.assistentes;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import dws.spotparty.objetos.Notificacao;

/**
 * Builds and sends the notifications that the services pick up from notificacoes/&lt;uid&gt;.
 */
public class EnviarNotificacao {

    /** A new notification (status 0) from the signed-in user to destinatario; codigo must parse as an int. */
    public static Notificacao criarNotificacao(String titulo, String descricao, String imagem, String tipo, String destinatario, String codigo) {
        Notificacao notificacao = new Notificacao();
        notificacao.setTitulo(titulo);
        notificacao.setDescricao(descricao);
        notificacao.setImagem(imagem);
        notificacao.setTipo(tipo);
        notificacao.setDestinatario(destinatario);
        notificacao.setCodigo(codigo);
        notificacao.setSender(FirebaseAuth.getInstance().getCurrentUser().getUid());
        notificacao.setStatus(0);
        return notificacao;
    }

    /** Writes it under notificacoes/&lt;destinatario&gt;/&lt;new key&gt;. */
    public static void enviar(Notificacao notificacao) {
        FirebaseDatabase.getInstance().getReference().child("notificacoes").child(notificacao.getDestinatario()).push().setValue(notificacao);
    }
}
