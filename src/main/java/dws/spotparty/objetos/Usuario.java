package dws.spotparty.objetos;

import java.util.Objects;

/**
 * A user under users/&lt;uid&gt;. Read-only here; absent keys read as "" (alive as false), since
 * the screens dereference them. online is "0".."3", social the badge code.
 */
public class Usuario {

    private String uid = "";
    private String nickname = "";
    private String firstName = "";
    private String avatarId = "";
    private String social = "";
    private String status = "";
    private String online = "";
    private String bio = "";
    private String userEmail = "";
    private String cpf = "";
    private String identidade = "";
    private String telefone = "";
    private String dataNasc = "";
    private String cep = "";
    private String pais = "";
    private String estado = "";
    private String cidade = "";
    private String endereco = "";
    private String numero = "";
    private String bairro = "";
    private String complemento = "";
    private String createdAt = "";
    private boolean alive;

    public Usuario() {
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public String getSocial() {
        return social;
    }

    public String getStatus() {
        return status;
    }

    public String getOnline() {
        return online;
    }

    public String getBio() {
        return bio;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getCpf() {
        return cpf;
    }

    public String getIdentidade() {
        return identidade;
    }

    public String getTelefone() {
        return telefone;
    }

    public String getDataNasc() {
        return dataNasc;
    }

    public String getCep() {
        return cep;
    }

    public String getPais() {
        return pais;
    }

    public String getEstado() {
        return estado;
    }

    public String getCidade() {
        return cidade;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getNumero() {
        return numero;
    }

    public String getBairro() {
        return bairro;
    }

    public String getComplemento() {
        return complemento;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public boolean getAlive() {
        return alive;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Usuario && Objects.equals(uid, ((Usuario) o).uid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uid);
    }
}
