/*
 * Represents an event as twenty-one string fields, all read through getters, with setters only for
 * chave, tempo, token, nomeuser and codCmp. Every field, including preco, vendas, vendidos and
 * ingressos, is a String, so callers must parse any of them before doing arithmetic.
 */
package dws.spotparty.objetos;

public class Evento {

    private String preco;
    private String codCmp;
    private String data;
    private String dataLote;
    private String nome;
    private String imagem;
    private String uid;
    private String codigo;
    private String descricao;
    private String vendas;
    private String end;
    private String classe;
    private String nomeuser;
    private String atracoes;
    private String token;
    private String contato;
    private String tempo;
    private String hora;
    private String vendidos;
    private String ingressos;
    private String chave;

    /**
     * The empty constructor leaves all twenty-one fields null; code that builds an Evento this way
     * can assign only the five fields that have setters.
     */
    public Evento() {
        //construtor vazio
    }

    public String getContato() {
        return contato;
    }

    public String getAtracoes() {
        return atracoes;
    }

    public String getDataLote() {
        return dataLote;
    }

    public String getChave() {
        return chave;
    }

    /**
     * chave has both a getter and a setter, so it can be attached after the rest of the object has
     * been filled.
     */
    public void setChave(String chave) {
        this.chave = chave;
    }

    public String getNome() {
        return nome;
    }

    public String getImagem() {
        return imagem;
    }

    public String getData() {
        return data;
    }

    public String getEnd() {
        return end;
    }

    public String getPreco() {
        return preco;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getTempo() {
        return tempo;
    }

    public void setTempo(String tempo) {
        this.tempo = tempo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNomeuser() {
        return nomeuser;
    }

    public void setNomeuser(String nomeuser) {
        this.nomeuser = nomeuser;
    }

    /**
     * getVendas returns vendas, not vendidos; both fields exist and each is read by its own
     * getter.
     */
    public String getCodCmp() {
        return codCmp;
    }

    public String getVendas() {
        return vendas;
    }

    public void setCodCmp(String codCmp) {
        this.codCmp = codCmp;
    }

    public String getClasse() {
        return classe;
    }

    public String getUid() {
        return uid;
    }

    public String getHora() {
        return hora;
    }

    public String getIngressos() {
        return ingressos;
    }

    public String getVendidos() {
        return vendidos;
    }

}
