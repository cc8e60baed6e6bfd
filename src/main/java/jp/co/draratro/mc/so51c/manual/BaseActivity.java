/*
 * Base for the app's screens. Each instance registers itself in a static list while it exists, so
 * finishApp() on any screen can finish all of them, and restartApp() brings MainActivity back to
 * the front with a static restart flag set.
 */
package jp.co.draratro.mc.so51c.manual;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class BaseActivity extends Activity {
    // every screen of the app that is open now, so that finishApp() can close them all
    private static final ArrayList<Activity> activities_ = new ArrayList<Activity>();

    /**
     * Static, so every screen shares it; restartApp() sets it and it stays true until
     * isRestartApplication(false) is called.
     */
    private static boolean isRestartApplication_ = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities_.add(this);
    }

    @Override
    protected void onDestroy() {
        activities_.remove(this);
        super.onDestroy();
    }

    public void finishApp() {
        // Iterates a copy so the loop is unaffected if the list changes while it runs.
        for (Activity activity : new ArrayList<Activity>(activities_)) {
            activity.finish();
        }
    }

    public void restartApp() {
        isRestartApplication(true);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("RESTART", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public boolean isRestartApplication() {
        return isRestartApplication_;
    }

    public void isRestartApplication(boolean isRestart) {
        isRestartApplication_ = isRestart;
    }
}
