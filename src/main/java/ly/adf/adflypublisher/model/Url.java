/*
 * Model of one shortened link with no Gson annotations, passed between Android components as a
 * Parcelable. getShortUrl builds the public link from the domain plus either the base62 code or
 * the user id with the custom name or raw url. The parcel constructor and writeToParcel must
 * handle the same thirteen fields in the same order and types.
 */
package ly.adf.adflypublisher.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Url implements Parcelable {

    public long urlId;
    public int counter;
    public String base62;
    public String customName;
    public int domainId;
    public String domainName;
    public int advertType;
    public String url;
    public String title;
    public int uniques;
    public int visits;
    public double earnings;
    public long syncDate;

    // No gson mapping

    public Url() {
    }

    public String getShortUrl(Auth auth) {
        if (!TextUtils.isEmpty(base62)) {
            return "http://" + domainName + "/" + base62;
        } else if (!TextUtils.isEmpty(customName)) {
            return "http://" + domainName + "/" + auth.userId + "/" + customName;
        } else {
            return "http://" + domainName + "/" + auth.userId + "/" + url;
        }
    }


    /*
     **************************
     * PARCELABLE
     **************************
     */
    protected Url(Parcel in) {
        // Reads follow the order and types of writeToParcel exactly; one mismatch shifts every
        // later field.
        urlId = in.readLong();
        counter = in.readInt();
        base62 = in.readString();
        customName = in.readString();
        domainId = in.readInt();
        domainName = in.readString();
        advertType = in.readInt();
        url = in.readString();
        title = in.readString();
        uniques = in.readInt();
        visits = in.readInt();
        earnings = in.readDouble();
        syncDate = in.readLong();
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(urlId);
        dest.writeInt(counter);
        dest.writeString(base62);
        dest.writeString(customName);
        dest.writeInt(domainId);
        dest.writeString(domainName);
        dest.writeInt(advertType);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeInt(uniques);
        dest.writeInt(visits);
        dest.writeDouble(earnings);
        dest.writeLong(syncDate);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Url> CREATOR = new Parcelable.Creator<Url>() {
        @Override
        public Url createFromParcel(Parcel in) {
            return new Url(in);
        }

        @Override
        public Url[] newArray(int size) {
            return new Url[size];
        }
    };
}
