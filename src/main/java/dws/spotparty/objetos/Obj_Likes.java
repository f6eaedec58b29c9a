/*
 * Carries a like as two strings, a profile image and a user name, with getters and setters, and
 * moves them through a Parcel in the order imgPerfil then userName.
 */
package dws.spotparty.objetos;

import android.os.Parcel;
import android.os.Parcelable;

public class Obj_Likes implements Parcelable {

    private String imgPerfil;
    private String userName;

    public Obj_Likes() {

    }

    /**
     * Reading userName before imgPerfil would swap the two values, because nothing in a Parcel
     * marks which string is which.
     */
    protected Obj_Likes(Parcel in) {
        imgPerfil = in.readString();
        userName = in.readString();
    }

    public static final Creator<Obj_Likes> CREATOR = new Creator<Obj_Likes>() {
        @Override
        public Obj_Likes createFromParcel(Parcel in) {
            return new Obj_Likes(in);
        }

        @Override
        public Obj_Likes[] newArray(int size) {
            return new Obj_Likes[size];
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both writes must stay in step with the protected constructor's reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgPerfil);
        dest.writeString(userName);
    }
}
