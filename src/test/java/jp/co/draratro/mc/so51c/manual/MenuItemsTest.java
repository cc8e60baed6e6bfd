/*
 * Checks menu-driven features under Robolectric: voice search, bookmarks, cleanup of stored
 * bookmarks at startup, the how-to, terms and app info screens, and finishing the app from the
 * menu or a held back key. storedBookmarks() reads the table directly through a fresh
 * BookmarkDatabase, so assertions see what was stored, not what a list shows. yes() presses a
 * dialog's positive button and then runs Screens.idle() before the caller asserts.
 */
package jp.co.draratro.mc.so51c.manual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.draratro.mc.so51c.manual.manager.BookmarkDatabase;
import jp.co.draratro.mc.so51c.manual.model.Bookmark;
import jp.co.draratro.mc.so51c.manual.view.AutoCompleteTextField;

/** Voice search, bookmarks, the menu items and finishing the app. */
@RunWith(RobolectricTestRunner.class)
public class MenuItemsTest {
    private static void yes(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    private static ArrayList<String> storedBookmarks() {
        BookmarkDatabase database = new BookmarkDatabase(RuntimeEnvironment.getApplication());
        // Rows come ordered by id, which is insertion order. The second and third columns are
        // joined with a colon, giving for example title:p002.htm.
        Cursor cursor = database.getReadableDatabase().query(Bookmark.kTableName, null, null, null, null, null, "id");
        ArrayList<String> rows = new ArrayList<String>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(1) + ":" + cursor.getString(2));
        }
        // The cursor and database are closed on every call, so repeated reads within one test each
        // start fresh.
        cursor.close();
        database.close();
        return rows;
    }

    @Test
    public void voiceSearchOffersCandidatesAndFillsTheField() {
        MainActivity main = Screens.startReading();
        // Clears earlier dialogs, so the later null check only sees what the voice results
        // produce.
        ShadowDialog.reset();
        AutoCompleteTextField field = (AutoCompleteTextField) main.getActionBar().getCustomView().findViewById(R.id.text_field);
        main.getActionBar().getCustomView().findViewById(R.id.voice_button).performClick();
        // The voice button must start the recognizer for a result, with the app's prompt as an
        // extra.
        Intent speech = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("android.speech.action.RECOGNIZE_SPEECH", speech.getAction());
        assertEquals(main.getString(R.string.msg_please_speech_search_word), speech.getStringExtra("android.speech.extra.PROMPT"));

        shadowOf(main).receiveResult(speech, Activity.RESULT_CANCELED, null);
        // A cancelled result and an empty candidate list must both show no dialog.
        shadowOf(main).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra("android.speech.extra.RESULTS", new ArrayList<String>()));
        assertNull(ShadowDialog.getLatestDialog());

        // Two candidates open a selection dialog. Clicking position 1 must put the second word
        // into the field and dismiss the dialog.
        shadowOf(main).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "android.speech.extra.RESULTS", new ArrayList<String>(Arrays.asList("カメラ", "亀"))));
        AlertDialog dialog = Screens.latestDialog();
        assertEquals(main.getString(R.string.msg_please_select), shadowOf(dialog).getTitle().toString());
        ListView list = (ListView) shadowOf(dialog).getView();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("亀", field.getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bookmarksAreAddedListedOpenedAndDeleted() {
        MainActivity main = Screens.startReading();
        // One forward tap reaches page 2. The confirmation must name that page's title.
        Screens.tap(main, R.id.forward_button);
        shadowOf(main).clickMenuItem(R.id.menu_add_bookmark);
        assertEquals("「各部の名称」をブックマークに追加しますか？", Screens.message(Screens.latestDialog()));
        yes(Screens.latestDialog());
        // After confirming, exactly one row is stored, with page 2's title and file.
        assertEquals(Arrays.asList("各部の名称:p002.htm"), storedBookmarks());

        // The page is already bookmarked, so a toast replaces the confirmation.
        shadowOf(main).clickMenuItem(R.id.menu_add_bookmark);
        assertEquals(main.getString(R.string.msg_already_exist_bookmark), ShadowToast.getTextOfLatestToast());

        shadowOf(main).clickMenuItem(R.id.menu_bookmark);
        BookmarkActivity bookmarks = Screens.follow(main, BookmarkActivity.class).get();
        ListView list = (ListView) bookmarks.findViewById(R.id.list_view);
        assertEquals("各部の名称", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        // Tapping the entry starts an intent that, launched, must open page 2.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(bookmarks).getNextStartedActivity();
        assertEquals(2, Screens.pager(Screens.launch(open).get()).currentPage());

        // A long press asks to delete the entry. Confirming must empty both the list and the
        // stored table.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals("「各部の名称」をブックマークから削除しますか？", Screens.message(Screens.latestDialog()));
        yes(Screens.latestDialog());
        assertEquals(0, list.getCount());
        assertTrue(storedBookmarks().isEmpty());
    }

    @Test
    public void appUpdateDropsBookmarksOfLostPagesAndFollowsMovedOnes() {
        // Four bookmarks are stored before the app starts: two pointing at missing pages, one at
        // an old file name, and one valid.
        BookmarkDatabase database = new BookmarkDatabase(RuntimeEnvironment.getApplication());
        new Bookmark(0L, "なくなったページ", "p099.htm").insertIntoDatabase(database);
        new Bookmark(0L, "カメラ", "old_camera.htm").insertIntoDatabase(database);
        new Bookmark(0L, "もうひとつ消えたページ", "p098.htm").insertIntoDatabase(database);
        new Bookmark(0L, "電話をかける", "p003.htm").insertIntoDatabase(database);

        Screens.startAgreed();
        // Startup must keep the valid row, point the old one at p005.htm, and drop both missing
        // ones in their original id order. The dialog reports 2.
        assertEquals(Arrays.asList("カメラ:p005.htm", "電話をかける:p003.htm"), storedBookmarks());
        assertEquals("ページが見つからないブックマークを2件削除しました。", Screens.message(Screens.latestDialog()));
    }

    @Test
    public void howToTermsAndAppInfo() {
        MainActivity main = Screens.startReading();
        // The how-to opens in the reader's own pager, not in a new screen.
        shadowOf(main).clickMenuItem(R.id.menu_howto);
        assertEquals("file:///android_asset/contents/howto.htm", Screens.pager(main).currentView().getUrl());

        shadowOf(main).clickMenuItem(R.id.menu_app_terms);
        TermsActivity terms = Screens.follow(main, TermsActivity.class).get();
        assertEquals("file:///android_asset/terms.htm", shadowOf((android.webkit.WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
        // The home item must finish the terms screen.
        shadowOf(terms).clickMenuItem(android.R.id.home);
        assertTrue(terms.isFinishing());

        shadowOf(main).clickMenuItem(R.id.menu_app_info);
        ActivityController<AppInfoActivity> controller = Screens.follow(main, AppInfoActivity.class);
        AppInfoActivity info = controller.get();
        assertTrue(((ImageView) info.findViewById(R.id.app_icon)).getDrawable() != null);
        assertEquals(info.getString(R.string.app_name), ((TextView) info.findViewById(R.id.app_name)).getText().toString());
        assertEquals(info.getString(R.string.app_creator), ((TextView) info.findViewById(R.id.app_creator)).getText().toString());
        assertEquals("1.0.0", ((TextView) info.findViewById(R.id.version)).getText().toString());
        LinearLayout root = (LinearLayout) info.findViewById(R.id.root);
        // In portrait the info layout is horizontal, and after the change to landscape it must be
        // vertical.
        assertEquals(LinearLayout.HORIZONTAL, root.getOrientation());

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(LinearLayout.VERTICAL, root.getOrientation());

        // The new-version button must open the app's store page with ACTION_VIEW.
        info.findViewById(R.id.check_new_version_button).performClick();
        Intent store = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=jp.co.draratro.mc.so51c.manual", store.getDataString());
    }

    @Test
    public void finishAsksAndClosesEveryScreen() {
        MainActivity main = Screens.startReading();
        // Opens MenuActivity on top of main, so finishing must close both screens.
        Screens.tap(main, R.id.contents_button);
        MenuActivity menu = Screens.follow(main, MenuActivity.class).get();

        shadowOf(main).clickMenuItem(R.id.menu_finish);
        assertEquals(main.getString(R.string.msg_ask_finish_app), Screens.message(Screens.latestDialog()));
        // The negative button must leave main running.
        Screens.latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertFalse(main.isFinishing());

        shadowOf(main).clickMenuItem(R.id.menu_finish);
        yes(Screens.latestDialog());
        assertTrue(main.isFinishing());
        assertTrue(menu.isFinishing());
    }

    /** A press that the host repeats once before it is let go. */
    private static void pressBackWithRepeat(Activity activity) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(down);
        // A repeat event with count 1, 50 ms after the down, makes the press look held before the
        // up releases it.
        activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, down.getEventTime() + 50, 1));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backKeyHeldOnEveryScreenAsksToFinish() throws Exception {
        Screens.startReading();
        // a short press goes back (on MainActivity's page 1 that asks too: ReadingTest)
        Class<?>[] screens = {MenuActivity.class, IndexActivity.class, SearchActivity.class,
                TermsActivity.class, AppInfoActivity.class, BookmarkActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            // Reset for each screen so a dialog from the previous one cannot satisfy the checks.
            ShadowDialog.reset();

            // A press that is held and then released must ask nothing, even after 600 ms of real
            // time.
            pressBackWithRepeat(activity);
            Thread.sleep(600);
            Screens.idle();
            assertNull(screen.getSimpleName(), ShadowDialog.getLatestDialog());

            // A fresh activity gets only a down that is never released. After 600 ms of real time
            // and idling, the finish question must appear.
            activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Thread.sleep(600);
            Screens.idle();
            assertEquals(screen.getSimpleName(), activity.getString(R.string.msg_ask_finish_app), Screens.message(Screens.latestDialog()));
        }

        // MainActivity on page 3 must behave the same: a held and released back asks nothing, and
        // an unreleased down asks to finish.
        MainActivity main = Screens.launch().get();
        Screens.tap(main, R.id.forward_button);
        Screens.tap(main, R.id.forward_button);
        ShadowDialog.reset();
        pressBackWithRepeat(main);
        Thread.sleep(600);
        Screens.idle();
        assertNull(ShadowDialog.getLatestDialog());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Thread.sleep(600);
        Screens.idle();
        assertEquals(main.getString(R.string.msg_ask_finish_app), Screens.message(Screens.latestDialog()));
    }
}
