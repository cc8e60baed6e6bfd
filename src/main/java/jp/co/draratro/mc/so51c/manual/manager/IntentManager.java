/*
 * Launches another app from a link made of the 'intent-filter:' prefix followed by either an
 * action name or a package and class joined by a comma, with an optional trailing '?'. Launch
 * failures are caught and shown as a long toast.
 */
package jp.co.draratro.mc.so51c.manual.manager;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

public class IntentManager {

    static final String kIntentFilterUrlPrefix = "intent-filter:";

    public static void startActivityWithUrlString(String url, Activity activity) {
        String separator = ",";

        String intentName;
        // The prefix length is skipped without checking that the prefix is there, so callers must
        // pass URLs that start with it.
        if (url.endsWith("?")){
            intentName = url.substring(kIntentFilterUrlPrefix.length(),url.length()-1);
        }else{
            intentName = url.substring(kIntentFilterUrlPrefix.length(),url.length());
        }

        // String.split drops trailing empty parts, so 'intent-filter:a,' yields one part; three or
        // more parts launch nothing.
        String[] params = intentName.split(separator);

        switch (params.length) {
            case 1:
                startActivity(params[0], activity);
                break;
            case 2:
                startActivity(params[0], params[1], activity);
                break;
        }

    }

    private static void startActivity(String packageName, String className, Activity activity) {
        if (activity == null) {
            return;
        }

        // Builds an explicit launcher intent for that component, started in a new task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(packageName, className);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity,"起動に失敗しました", Toast.LENGTH_LONG).show();
        }

    }

    private static void startActivity(String packageName, Activity activity) {
        if (activity == null) {
            return;
        }

        // With a single part, the text is used as the intent's action.
        Intent intent = new Intent(packageName);

        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity,"起動に失敗しました", Toast.LENGTH_LONG).show();
        }

    }

}
