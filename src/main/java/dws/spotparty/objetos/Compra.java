/*
 * Describes a purchase as eight mutable string properties with bean-style getters and setters, and
 * turns six of them into a key-value map for Firebase Realtime Database writes. Callers fill the
 * object through setters and then call toMap; each key equals its field name.
 */
package dws.spotparty.objetos;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class Compra {

    private String nomeUser;
    private String documentoUser;
    private String tempoCompra;
    private String codigoUser;
    private String codigoEvento;
    private String pago;
    private String valor;
    private String nid;

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getPago() {
        return pago;
    }

    public void setPago(String pago) {
        this.pago = pago;
    }

    public String getCodigoUser() {
        return codigoUser;
    }

    public void setCodigoUser(String codigoUser) {
        this.codigoUser = codigoUser;
    }

    public String getCodigoEvento() {
        return codigoEvento;
    }

    public void setCodigoEvento(String codigoEvento) {
        this.codigoEvento = codigoEvento;
    }

    public String getDocumentoUser() {
        return documentoUser;
    }

    public void setDocumentoUser(String documentoUser) {
        this.documentoUser = documentoUser;
    }

    public String getNomeUser() {
        return nomeUser;
    }

    public void setNomeUser(String nomeUser) {
        this.nomeUser = nomeUser;
    }

    public String getTempoCompra() {
        return tempoCompra;
    }

    public void setTempoCompra(String tempoCompra) {
        this.tempoCompra = tempoCompra;
    }

    @Exclude
    public Map<String, Object> toMap() {
        // valor and nid are not put in the map, so a write that uses this map carries only the six
        // keys below; null fields still appear as keys with null values.
        HashMap<String, Object> result = new HashMap<>();

        result.put("codigoUser",codigoUser);
        result.put("codigoEvento",codigoEvento);
        result.put("documentoUser",documentoUser);
        result.put("nomeUser",nomeUser);
        result.put("tempoCompra",tempoCompra);
        result.put("pago",pago);

        return result;
    }
}
