package dws.spotparty.objetos;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A member under gruposUsers/&lt;gid&gt;/&lt;uid&gt;; funcao is "adm" or "user". Equal when uid and gid match.
 */
public class UsuarioGrupo {

    private String uid;
    private String gid;
    private String funcao;

    public UsuarioGrupo() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getFuncao() {
        return funcao;
    }

    public void setFuncao(String funcao) {
        this.funcao = funcao;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UsuarioGrupo && Objects.equals(uid, ((UsuarioGrupo) o).uid) && Objects.equals(gid, ((UsuarioGrupo) o).gid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, gid);
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();

        result.put("uid", uid);
        result.put("gid", gid);
        result.put("funcao", funcao);

        return result;
    }
}
