/*
 * Describes a contents version (device, version code, version name, URL and size) that can be
 * saved in the default SharedPreferences and passed along as a Parcelable. Only device, version
 * code and version name are saved and loaded there; URL and size travel only through the Parcel. A
 * version code of -1 marks a value that was never set, which isInitialized checks.
 */
package jp.co.draratro.mc.so51c.manual.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

public class ContentsVersion implements Parcelable {
    public static final String kContentsSettingKeyContentsVersionName = "contents_version_name";
    private static final String kContentsSettingKeyVersionCode = "contents_version_code";
    private static final String kContentsSettingKeyDevice = "contents_device";
    /**
     * Sentinel meaning no version code is known.
     */
    public static final int kInvalidVersionCode = -1;
    private String device_;
    private int versionCode_;
    private String versionName_;
    private String url_;
    private String contentsSize_;
    /**
     * Not written to the Parcel, so an instance rebuilt from a Parcel has a null context.
     */
    private Context context_;

    /**
     * Leaves every field unset, so isInitialized returns false until setVersionCode is called.
     */
    public ContentsVersion() {
        device_ = null;
        versionCode_ = kInvalidVersionCode;
        versionName_ = null;
        url_ = null;
        contentsSize_ = null;
    }

    public ContentsVersion(Context context) {
        device_ = null;
        versionCode_ = kInvalidVersionCode;
        versionName_ = null;
        url_ = null;
        contentsSize_ = null;

        context_ = context;
        // Replaces the defaults above with whatever was saved earlier. Unsaved keys keep the
        // sentinel code and a null device.
        loadFromSetting();
    }

    private void loadFromSetting() {
        if (context_ == null){
            return;
        }

        SharedPreferences preDefPreferences = PreferenceManager.getDefaultSharedPreferences(context_);
        device_ = preDefPreferences.getString(kContentsSettingKeyDevice, null);
        versionCode_ = preDefPreferences.getInt(kContentsSettingKeyVersionCode, kInvalidVersionCode);
        versionName_ = preDefPreferences.getString(kContentsSettingKeyContentsVersionName, "");
    }

    public void saveToSetting(Context context) {
        if (context == null) {
            return;
        }

        // Keeps the context for later use.
        context_ = context;
        SharedPreferences preDefPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editPreferences = preDefPreferences.edit();
        editPreferences.putString(kContentsSettingKeyDevice, device_);
        editPreferences.putInt(kContentsSettingKeyVersionCode, versionCode_);
        editPreferences.putString(kContentsSettingKeyContentsVersionName, versionName_);
        // commit writes synchronously. Its boolean result is ignored.
        editPreferences.commit();
    }

    public static final Creator<ContentsVersion> CREATOR = new Creator<ContentsVersion>() {
        @Override
        public ContentsVersion createFromParcel(Parcel source) {
            return new ContentsVersion(source);
        }
        @Override
        public ContentsVersion[] newArray(int size) {
            return new ContentsVersion[size];
        }
    };

    /**
     * The read order must match writeToParcel: device, code, name, URL, size.
     */
    private ContentsVersion(Parcel source) {
        device_ = source.readString();
        versionCode_ = source.readInt();
        versionName_ = source.readString();
        url_ = source.readString();
        contentsSize_ = source.readString();
    }

    public void setDevice(String device) {
        device_ = device;
    }

    public String device() {
        return device_;
    }

    public void setVersionCode(int versionCode) {
        versionCode_ = versionCode;
    }

    public int versionCode() {
        return versionCode_;
    }

    public void setUrl(String url) {
        url_ = url;
    }

    public String url() {
        return url_;
    }

    public void setVerstionName(String versionName) {
        versionName_ = versionName;
    }

    public String versionName() {
        return versionName_;
    }

    public void setContentsSize(String contentsSize) {
        contentsSize_ = contentsSize;
    }

    public String contentsSize() {
        return contentsSize_;
    }

    public boolean isInitialized() {
        // True once any code other than -1 has been loaded, set or unparcelled.
        return versionCode_ != kInvalidVersionCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here fixes the read order in the Parcel constructor.
        dest.writeString(device_);
        dest.writeInt(versionCode_);
        dest.writeString(versionName_);
        dest.writeString(url_);
        dest.writeString(contentsSize_);
    }
}
