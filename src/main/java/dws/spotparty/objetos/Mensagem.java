/*
 * Holds two strings, uid and mid, behind getters only; nothing here assigns them.
 */
package dws.spotparty.objetos;

public class Mensagem {

    private String uid;
    private String mid;

    public Mensagem()
    {

    }

    public String getUid() {
        return uid;
    }

    public String getMid() {
        return mid;
    }
}
