/*
 * Carries a feed post as eight strings with getters and setters and passes it through a Parcel.
 * writeToParcel and the protected Parcel constructor, used by CREATOR, share the order tokenPost,
 * tokenUser, img, desc, local, nLike, postUserName, postUserImg. This order differs from the order
 * in which the fields are declared.
 */
package dws.spotparty.objetos;

import android.os.Parcel;
import android.os.Parcelable;

public class Obj_Post implements Parcelable {

    private String tokenPost;
    private String tokenUser;
    private String desc;
    private String img;
    private String postUserName;
    private String postUserImg;
    private String local;
    private String nLike;

    public Obj_Post() {

    }

    /**
     * Reads follow the write order, not the declaration order; reordering them to match the
     * declarations would mix values between fields such as img and desc.
     */
    protected Obj_Post(Parcel in) {
        tokenPost = in.readString();
        tokenUser = in.readString();
        img = in.readString();
        desc = in.readString();
        local = in.readString();
        nLike = in.readString();
        postUserName = in.readString();
        postUserImg = in.readString();
    }

    public static final Creator<Obj_Post> CREATOR = new Creator<Obj_Post>() {
        @Override
        public Obj_Post createFromParcel(Parcel in) {
            return new Obj_Post(in);
        }

        @Override
        public Obj_Post[] newArray(int size) {
            return new Obj_Post[size];
        }
    };

    public String getTokenPost() {
        return tokenPost;
    }

    public void setTokenPost(String tokenPost) {
        this.tokenPost = tokenPost;
    }

    public String getTokenUser() {
        return tokenUser;
    }

    public void setTokenUser(String tokenUser) {
        this.tokenUser = tokenUser;
    }

    /**
     * The accessors for img are named getImgPost and setImgPost, so anything that maps by accessor
     * names uses imgPost, while the field and the Parcel keep img.
     */
    public String getImgPost() {
        return img;
    }

    public void setImgPost(String imgPost) {
        this.img = imgPost;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPostUserImg() {
        return postUserImg;
    }

    public void setPostUserImg(String postUserImg) {
        this.postUserImg = postUserImg;
    }

    public String getPostUserName() {
        return postUserName;
    }

    public void setPostUserName(String postUserName) {
        this.postUserName = postUserName;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    /**
     * The accessor pair for nLike is spelled getNlikE and setNlikE; nLike is stored as a String,
     * so callers must parse it before any arithmetic.
     */
    public String getNlikE() {
        return nLike;
    }

    public void setNlikE(String nLike) {
        this.nLike = nLike;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tokenPost);
        dest.writeString(tokenUser);
        dest.writeString(img);
        dest.writeString(desc);
        dest.writeString(local);
        dest.writeString(nLike);
        dest.writeString(postUserName);
        dest.writeString(postUserImg);
    }
}
