package dws.spotparty.objetos;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A local event under eventosLocais/&lt;codigo&gt;; data is "d/M/yyyy", like, deslike and pessoas are numeric Strings.
 */
public class EventoLocal {

    private String codigo;
    private String nome;
    private String end;
    private String data;
    private String hora;
    private String tipo;
    private String like;
    private String deslike;
    private String pessoas;
    private String uid;
    private String imagem;

    public EventoLocal() {
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getDeslike() {
        return deslike;
    }

    public void setDeslike(String deslike) {
        this.deslike = deslike;
    }

    public String getPessoas() {
        return pessoas;
    }

    public void setPessoas(String pessoas) {
        this.pessoas = pessoas;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EventoLocal && Objects.equals(codigo, ((EventoLocal) o).codigo);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(codigo);
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();

        result.put("codigo", codigo);
        result.put("nome", nome);
        result.put("end", end);
        result.put("data", data);
        result.put("hora", hora);
        result.put("tipo", tipo);
        result.put("like", like);
        result.put("deslike", deslike);
        result.put("pessoas", pessoas);
        result.put("uid", uid);
        result.put("imagem", imagem);

        return result;
    }
}
