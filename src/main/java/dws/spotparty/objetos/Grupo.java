package dws.spotparty.objetos;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

/**
 * A group under grupos/&lt;codigo&gt;; tipo is "privado", "publico" or "chat", uid is the owner.
 */
public class Grupo {

    private String codigo;
    private String nome;
    private String descricao;
    private String imagem;
    private String uid;
    private String tipo;

    public Grupo() {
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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();

        result.put("codigo", codigo);
        result.put("nome", nome);
        result.put("descricao", descricao);
        result.put("imagem", imagem);
        result.put("uid", uid);
        result.put("tipo", tipo);

        return result;
    }
}
