package dws.spotparty.objetos;

import com.google.firebase.database.Exclude;

/**
 * A notification under notificacoes/&lt;destinatario&gt;/&lt;key&gt;. codigo must parse as an int (it
 * becomes the system notification id); status is 0 until shown, then 1.
 */
public class Notificacao {

    private String titulo;
    private String descricao;
    private String imagem;
    private String tipo;
    private String codigo;
    private String sender;
    private String destinatario;
    private int status;

    public Notificacao() {
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    @Exclude
    public String getDestinatario() {
        return destinatario;
    }

    public void setDestinatario(String destinatario) {
        this.destinatario = destinatario;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
