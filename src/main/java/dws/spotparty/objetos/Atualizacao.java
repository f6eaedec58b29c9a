/*
 * Holds an update notice as seven strings and carries it between Android components as a
 * Parcelable. writeToParcel writes the fields in a fixed order, and the private Parcel
 * constructor, reached only through CREATOR, reads them back in that same order. The public
 * no-argument constructor leaves every field null, and the values are exposed only through getters
 * afterwards.
 */
package dws.spotparty.objetos;

import android.os.Parcel;
import android.os.Parcelable;

public class Atualizacao implements Parcelable{

    private String versao;
    private String imagem;
    private String notifica;
    private String novidades;
    private String importante;
    private String titulo;
    private String tempo;

    public Atualizacao()
    {

    }

    /**
     * Reads must follow writeToParcel's order exactly, since a Parcel holds no field names;
     * swapping two reads would silently put one string in another field.
     */
    private Atualizacao(Parcel in) {
        versao = in.readString();
        imagem = in.readString();
        notifica = in.readString();
        novidades = in.readString();
        importante = in.readString();
        titulo = in.readString();
        tempo = in.readString();
    }

    public static final Creator<Atualizacao> CREATOR = new Creator<Atualizacao>() {
        @Override
        public Atualizacao createFromParcel(Parcel in) {
            return new Atualizacao(in);
        }

        @Override
        public Atualizacao[] newArray(int size) {
            return new Atualizacao[size];
        }
    };

    public String getTitulo() {
        return titulo;
    }

    public String getTempo() {
        return tempo;
    }

    public String getVersao() {
        return versao;
    }

    public String getImagem() {
        return imagem;
    }

    public String getNotifica() {
        return notifica;
    }

    public String getNovidades() {
        return novidades;
    }

    public String getImportante() {
        return importante;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here needs a matching read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(versao);
        dest.writeString(imagem);
        dest.writeString(notifica);
        dest.writeString(novidades);
        dest.writeString(importante);
        dest.writeString(titulo);
        dest.writeString(tempo);
    }
}
