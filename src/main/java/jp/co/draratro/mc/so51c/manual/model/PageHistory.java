/*
 * One navigation history entry: a URL, a vertical offset y and an internal-link flag. It is
 * Parcelable, so it can be written to a Parcel and rebuilt from it.
 */
package jp.co.draratro.mc.so51c.manual.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PageHistory implements Parcelable {
    private String url_;
    private float y_;
    private boolean isInternalLink_;

    public PageHistory(String url, float y, boolean isInternalLink) {
        url_ = url;
        y_ = y;
        isInternalLink_ = isInternalLink;
    }

    public String url() {
        return url_;
    }

    public float y() {
        return y_;
    }

    public boolean isInternalLink() {
        return isInternalLink_;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url_);
        dest.writeFloat(y_);
        // The boolean is written as byte 1 or 0.
        dest.writeByte(isInternalLink_ ? (byte)1 : (byte)0);
    }

    /**
     * Reads in the same order as writeToParcel. Any non-zero byte is read as true.
     */
    protected PageHistory(Parcel in) {
        url_ = in.readString();
        y_ = in.readFloat();
        isInternalLink_ = in.readByte() != 0;
    }

    public static final Creator<PageHistory> CREATOR = new Creator<PageHistory>() {
        @Override
        public PageHistory createFromParcel(Parcel in) {
            return new PageHistory(in);
        }

        @Override
        public PageHistory[] newArray(int size) {
            return new PageHistory[size];
        }
    };
}
