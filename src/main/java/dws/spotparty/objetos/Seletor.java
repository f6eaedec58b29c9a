/*
 * Holds a selector entry as five strings read through getters, and toMap copies all five into a
 * map keyed by field name for Firebase Realtime Database writes. The class has no setters, and the
 * empty constructor leaves every field null.
 */
package dws.spotparty.objetos;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class Seletor {

    private String codigo;
    private String cor;
    private String atividade;
    private String pessoas;
    private String desc;

    public Seletor()
    {

    }

    public String getDesc() {
        return desc;
    }

    public String getPessoas() {
        return pessoas;
    }

    public String getAtividade() {
        return atividade;
    }

    public String getCor() {
        return cor;
    }

    public String getCodigo() {
        return codigo;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();

        result.put("atividade",atividade);
        result.put("codigo",codigo);
        result.put("cor",cor);
        result.put("pessoas",pessoas);
        result.put("desc",desc);

        return result;
    }
}
