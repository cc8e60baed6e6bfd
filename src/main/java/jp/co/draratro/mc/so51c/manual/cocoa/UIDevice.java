/*
 * Static helpers read the default locale and the Android release string, and check connectivity;
 * the version helpers parse Build.VERSION.RELEASE.
 */
package jp.co.draratro.mc.so51c.manual.cocoa;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import java.util.Locale;

public class UIDevice {

    /**
     * Language and country joined by "-", e.g. "ja-JP"; an empty country leaves "ja-".
     */
    public static String getDeviceLanguageCode() {
        return String.format("%s-%s", Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
    }

    public static String deviceLanguage(){

        return Locale.getDefault().getLanguage();
    }

    /**
     * Parses the leading digits: "4.4.2" yields 4 and "12" yields 12; an empty release gives 0.
     */
    public static int osMajorVersion(){

        String version = android.os.Build.VERSION.RELEASE;

        if (version.length() < 1){
            return 0;
        }

        // Leading digits form the major version (e.g. "12" or "4.4")
        int end = 0;
        while (end < version.length() && Character.isDigit(version.charAt(end))) {
            end++;
        }

        return Integer.valueOf(version.substring(0, Math.max(end, 1)));
    }

    /**
     * Only the single digit after the first dot is read, so "4.4.2" gives 4, "4.10" gives 1 and
     * "12" gives 0.
     */
    public static int osSubVersion(){

        String version = android.os.Build.VERSION.RELEASE;

        // The digit after the major version's dot (e.g. "4.4" or "12.1")
        int dot = version.indexOf('.');
        if (dot < 0 || version.length() < dot + 2){
            return 0;
        }

        return Integer.valueOf(version.substring(dot + 1, dot + 2));
    }

    public static double osVersion(){

        // Combines both parts, e.g. 4 and 4 become 4.4, and 12 and 0 become 12.0.
        return Double.valueOf(String.format("%d.%d", osMajorVersion(), osSubVersion()));
    }

    public static class Network {

        public static boolean isConnected(Context context){

            final ConnectivityManager connectivityManager
                    = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // No active network yields false.
            if (connectivityManager.getActiveNetworkInfo() != null){

                return connectivityManager.getActiveNetworkInfo().isConnected();
            }

            return false;
        }

    }
}
