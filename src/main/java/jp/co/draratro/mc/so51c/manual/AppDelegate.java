/*
 * Application subclass that holds app-wide build flags and the file locations the rest of the app
 * reads. onCreate builds the single AppSetting that appSetting() shares, so appSetting() returns
 * null before onCreate has run. Temporary folders sit under the app's data directory, the two
 * databases come from getDatabasePath, and contents are read from bundled assets.
 */
package jp.co.draratro.mc.so51c.manual;

import android.app.Application;

import jp.co.draratro.mc.so51c.manual.model.ContentsVersion;

public class AppDelegate extends Application
{
    private static final String TAG = "AppDelegate";

    public static final String kZipPass = "";

    public static final boolean USE_ZIP_PASS = false;

    public static final boolean DOWNLOAD_APP = false;

    public static final boolean CLEAR_CHACHE_ON_EVERY_PAGE_LOAD = false;

    public static final String MODEL_NAME = "SO-51C";

    public static final boolean LOGGING = false;

    public static final boolean ENABLE_LAUNCH_RESTRICTIONS = true;

    public static final String[] DEVELOP_NAME_LIST = {
            ""
    };

    private AppSetting appSetting_;

    @Override
    public void onCreate() {
        super.onCreate();
        appSetting_ = new AppSetting(getApplicationContext());
    }

    public AppSetting appSetting() {
        return appSetting_;
    }

    /**
     * Each call builds a new object from the application context, so callers share no state
     * through it.
     */
    public ContentsVersion contentsVersion() {
        return new ContentsVersion(getApplicationContext());
    }

    public String tempDirectoryUrl()
    {
        return getApplicationInfo().dataDir + "/tmp/";
    }

    public String tempUnzipDirectoryUrl()
    {
        return getApplicationInfo().dataDir + "/tmp_unzip/";
    }

    public String menuDatabasePath() {
        return getDatabasePath("menu.sqlitedb").getPath();
    }

    public String searchDatabasePath() {
        return getDatabasePath("search.sqlitedb").getPath();
    }

    public String contentsDirectoryUrl()
    {
        return "file:///android_asset/contents/";
    }

    public String schemeXmlmPath()
    {
        return null;
    }
}
