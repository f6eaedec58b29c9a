/*
 * Holds a ticket as seven strings and passes it between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor, reached through CREATOR, share one field order
 * that starts with rg and ends with pago. pago is the only field with a setter.
 */
package dws.spotparty.objetos;

import android.os.Parcel;
import android.os.Parcelable;

public class Ingresso implements Parcelable {

    private String nome;
    private String idCompra;
    private String tempo;
    private String token;
    private String rg;
    private String idCmp;
    private String pago;

    public Ingresso()
    {

    }

    /**
     * Reads follow writeToParcel's order (rg, idCmp, idCompra, nome, tempo, token, pago); any
     * mismatch shifts values into the wrong fields without raising an error.
     */
    private Ingresso(Parcel in) {

        rg = in.readString();
        idCmp = in.readString();
        idCompra = in.readString();
        nome = in.readString();
        tempo = in.readString();
        token = in.readString();
        pago = in.readString();
    }

    public static final Creator<Ingresso> CREATOR = new Creator<Ingresso>() {
        @Override
        public Ingresso createFromParcel(Parcel in) {
            return new Ingresso(in);
        }

        @Override
        public Ingresso[] newArray(int size) {
            return new Ingresso[size];
        }
    };

    public String getRg() {
        return rg;
    }

    public String getTempo() {
        return tempo;
    }

    public String getToken() {
        return token;
    }

    public String getNome() {
        return nome;
    }

    /**
     * The accessor is spelled getidCmp with a lowercase i, so code that maps by accessor name sees
     * that spelling rather than idCmp.
     */
    public String getidCmp() {
        return idCmp;
    }

    public String getIdCompra() {
        return idCompra;
    }

    public String getPago() {
        return pago;
    }

    public void setPago(String pago) {
        this.pago = pago;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rg);
        dest.writeString(idCmp);
        dest.writeString(idCompra);
        dest.writeString(nome);
        dest.writeString(tempo);
        dest.writeString(token);
        dest.writeString(pago);

    }
}
