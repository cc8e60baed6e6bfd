/*
 * Reads and writes the app's user settings in the default SharedPreferences of the given context,
 * with a getter and a setter per key. Each setter commits at once, so the value is stored when it
 * returns and any later AppSetting over the same preferences reads it. Keys that were never
 * written fall back to fixed defaults: not agreed, version code 0, text zoom 100, menu font scale
 * 1.0, start dialog shown, bookmark delete count 0 and an empty contents version name.
 */
package jp.co.draratro.mc.so51c.manual;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.co.draratro.mc.so51c.manual.model.ContentsVersion;

public class AppSetting {
    private static final String kSettingKeyAgreeTearmAndConditions = "agree_tearm_and_conditions";
    private static final String kSettingKeyVersionCode = "version_code";
    private static final String kSettingKeyTextZoom = "text_zoom";
    private static final String kSettingKeyMenuFontScale = "menu_font_scale";
    private static final String kSettingKeyShowStartDialog = "show_start_dialog";
    private static final String kSettingKeyDeleteBookmarkCount = "delete_bookmark_count";
    private static final String kSettingKeySendNotification = "send_notification";

    /**
     * Every accessor goes through this one store and AppSetting keeps no values of its own, so
     * separate instances never disagree.
     */
    private SharedPreferences preferences_;

    public AppSetting(Context context) {
        preferences_ = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isAgreeTearmAndConditions() {
        return preferences_.getBoolean(kSettingKeyAgreeTearmAndConditions, false);
    }

    public void setAgreeTearmAndConditions(boolean agree) {
        preferences_.edit().putBoolean(kSettingKeyAgreeTearmAndConditions, agree).commit();
    }

    public int versionCode() {
        return preferences_.getInt(kSettingKeyVersionCode, 0);
    }

    public void setVersionCode(int versionCode) {
        preferences_.edit().putInt(kSettingKeyVersionCode, versionCode).commit();
    }

    public int textZoom() {
        // 100 is the WebView text zoom in percent, that is, text at its normal size; BookViewPager
        // passes this number to setTextZoom for each new page.
        return preferences_.getInt(kSettingKeyTextZoom, 100);
    }

    public void setTextZoom(int textZoom) {
        preferences_.edit().putInt(kSettingKeyTextZoom, textZoom).commit();
    }

    public float menuFontScale() {
        return preferences_.getFloat(kSettingKeyMenuFontScale, 1.0f);
    }

    public void setMenuFontScale(float scale) {
        preferences_.edit().putFloat(kSettingKeyMenuFontScale, scale).commit();
    }

    public boolean showStartDialog() {
        return preferences_.getBoolean(kSettingKeyShowStartDialog, true);
    }

    public void setShowStartDialog(boolean show) {
        preferences_.edit().putBoolean(kSettingKeyShowStartDialog, show).commit();
    }

    public int deleteBookmarkCount() {
        return preferences_.getInt(kSettingKeyDeleteBookmarkCount, 0);
    }

    public void setDeleteBookmarkCount(int count) {
        preferences_.edit().putInt(kSettingKeyDeleteBookmarkCount, count).commit();
    }

    public String contentsVersionName() {
        // The key comes from ContentsVersion rather than from this class, so both name the same
        // stored entry.
        return preferences_.getString(ContentsVersion.kContentsSettingKeyContentsVersionName, "");
    }

    public void setContentsVersionName(String versionName) {
        preferences_.edit().putString(ContentsVersion.kContentsSettingKeyContentsVersionName, versionName).commit();
    }

    public void setSendNotification(boolean send) {
        preferences_.edit().putBoolean(kSettingKeySendNotification, send).commit();
    }
}
