/*
 * Carries a comment, with the poster's image string, the text and the user name, as a Parcelable
 * with a getter and setter for each of the three fields. writeToParcel and the protected Parcel
 * constructor, used by CREATOR, share the order imgPerfil, coment, userName.
 */
package dws.spotparty.objetos;

import android.os.Parcel;
import android.os.Parcelable;

public class Obj_Coments implements Parcelable {

    private String imgPerfil;
    private String coment;
    private String userName;

    public Obj_Coments() {

    }

    /**
     * The constructor is protected rather than private, so subclasses and same-package code can
     * also rebuild from a Parcel; its reads must keep the write order.
     */
    protected Obj_Coments(Parcel in) {
        imgPerfil = in.readString();
        coment = in.readString();
        userName = in.readString();
    }

    public static final Creator<Obj_Coments> CREATOR = new Creator<Obj_Coments>() {
        @Override
        public Obj_Coments createFromParcel(Parcel in) {
            return new Obj_Coments(in);
        }

        @Override
        public Obj_Coments[] newArray(int size) {
            return new Obj_Coments[size];
        }
    };

    public String getImgPerfil() {
        return imgPerfil;
    }

    public void setImgPerfil(String imgPerfil) {
        this.imgPerfil = imgPerfil;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getComent() {
        return coment;
    }

    public void setComent(String coment) {
        this.coment = coment;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgPerfil);
        dest.writeString(coment);
        dest.writeString(userName);
    }
}
