package dws.spotparty.objetos;

import java.util.Objects;

/**
 * An entry of seguidores/&lt;follower&gt;/&lt;uid&gt;: uid is the followed user.
 */
public class Seguidor {

    private String uid;

    public Seguidor() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Seguidor && Objects.equals(uid, ((Seguidor) o).uid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uid);
    }
}
