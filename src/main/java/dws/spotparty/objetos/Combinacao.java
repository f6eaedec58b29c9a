package dws.spotparty.objetos;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

/**
 * An entry of users/&lt;me&gt;/combinacoes/&lt;uid&gt;; status "0" means liked.
 */
public class Combinacao {

    private String status;
    private String uid;

    public Combinacao() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();

        result.put("status", status);
        result.put("uid", uid);

        return result;
    }
}
