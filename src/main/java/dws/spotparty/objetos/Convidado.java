package dws.spotparty.objetos;

/**
 * A guest entry of convidados/&lt;codigo&gt;/&lt;push&gt;.
 */
public class Convidado {

    private String uid;

    public Convidado() {
    }

    public String getUid() {
        return uid;
    }
}
