/*
 * Builds a report record from four strings passed to its only constructor and exposes them solely
 * through toMap, whose keys equal the field names.
 */
package dws.spotparty.objetos;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class Denuncia {

    private String uid;
    private String denuncia;
    private String tempo;
    private String did;

    public Denuncia(String uid, String denuncia, String tempo, String did) {
        this.uid = uid;
        this.denuncia = denuncia;
        this.tempo = tempo;
        this.did = did;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();

        result.put("uid",uid);
        result.put("denuncia",denuncia);
        result.put("tempo",tempo);
        result.put("did",did);

        return result;
    }
}
