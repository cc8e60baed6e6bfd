package jp.co.draratro.mc.so51c.manual;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import jp.co.draratro.mc.so51c.manual.view.BookViewPager;

/** Plays the host and the user: starts screens as the phone does and taps what a user taps. */
final class Screens {
    static final String kContents = "file:///android_asset/contents/";

    private Screens() {}

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher intent of the manifest, on the phone model that the code names. */
    static ActivityController<MainActivity> launch() {
        ShadowBuild.setModel(AppDelegate.MODEL_NAME);
        return launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    static ActivityController<MainActivity> launch(Intent intent) {
        ShadowBuild.setModel(AppDelegate.MODEL_NAME);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Builds the screen that {@code from} started last, as the host would show it. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + " to start, got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    /** First start: the terms screen opens over the manual; the user ticks the box and taps "use". */
    static MainActivity startAgreed() {
        MainActivity main = launch().get();
        Intent termsIntent = shadowOf(main).peekNextStartedActivity();
        TermsAndConditionsActivity terms = follow(main, TermsAndConditionsActivity.class).get();
        ((CheckBox) terms.findViewById(R.id.check_box)).setChecked(true);
        terms.findViewById(R.id.button_use).performClick();
        shadowOf(main).receiveResult(termsIntent, shadowOf(terms).getResultCode(), null);
        idle();
        return main;
    }

    /** The manual after the first start, with the how-to question answered "no". */
    static MainActivity startReading() {
        MainActivity main = startAgreed();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        return main;
    }

    static BookViewPager pager(Activity main) {
        return (BookViewPager) main.findViewById(R.id.contents_view);
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }
}
