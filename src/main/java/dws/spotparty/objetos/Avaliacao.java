/*
 * Wraps one string, avaliacao, readable through its getter; nothing here assigns it, so it stays
 * null unless filled from outside.
 */
package dws.spotparty.objetos;

public class Avaliacao {

    private String avaliacao;

    public Avaliacao() {

    }

    public String getAvaliacao() {
        return avaliacao;
    }
}
