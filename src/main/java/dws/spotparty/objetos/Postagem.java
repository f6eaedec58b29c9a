package dws.spotparty.objetos;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A photo post under postagens/&lt;pid&gt;; conteudo is the image URL, comentario is "true" or "false".
 */
public class Postagem {

    private String pid;
    private String uid;
    private String conteudo;
    private String descricao;
    private String data;
    private String hora;
    private String eid;
    private String comentario;

    public Postagem() {
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getConteudo() {
        return conteudo;
    }

    public void setConteudo(String conteudo) {
        this.conteudo = conteudo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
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

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Postagem && Objects.equals(pid, ((Postagem) o).pid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(pid);
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();

        result.put("pid", pid);
        result.put("uid", uid);
        result.put("conteudo", conteudo);
        result.put("descricao", descricao);
        result.put("data", data);
        result.put("hora", hora);
        result.put("eid", eid);
        result.put("comentario", comentario);

        return result;
    }
}
