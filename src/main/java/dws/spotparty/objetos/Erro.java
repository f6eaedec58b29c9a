/*
 * Models an error report as nine strings readable through getters, and toMap copies all nine into
 * a map keyed by field name for Firebase Realtime Database writes. The no-argument constructor
 * leaves every field null, and the class has no setters, so nothing in it assigns them.
 */
package dws.spotparty.objetos;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class Erro {

    private String corrigido;
    private String descricao;
    private String nick;
    private String codigo;
    private String email;
    private String data;
    private String acao;
    private String hora;
    private String como;

    public Erro() {

    }

    public String getAcao() {
        return acao;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getCorrigido() {
        return corrigido;
    }

    public String getData() {
        return data;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getEmail() {
        return email;
    }

    public String getHora() {
        return hora;
    }

    public String getNick() {
        return nick;
    }

    public String getComo() {
        return como;
    }

    @Exclude
    public Map<String, Object> toMap() {

        HashMap<String, Object> result = new HashMap<>();

        result.put("corrigido", corrigido);
        result.put("descricao", descricao);
        result.put("nick", nick);
        result.put("codigo", codigo);
        result.put("email", email);
        result.put("data", data);
        result.put("acao", acao);
        result.put("hora", hora);
        result.put("como", como);

        return result;
    }
}
