/*
 * Holds one chat entry as four strings (tipo, codigo, mensagem, nome) behind getters only; the
 * empty constructor leaves them null and nothing here sets them.
 */
package dws.spotparty.objetos;

public class Conversa {

    private String tipo;
    private String codigo;
    private String mensagem;
    private String nome;

    public Conversa()
    {

    }

    public String getNome() {
        return nome;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getMensagem() {
        return mensagem;
    }

    public String getTipo() {
        return tipo;
    }
}
