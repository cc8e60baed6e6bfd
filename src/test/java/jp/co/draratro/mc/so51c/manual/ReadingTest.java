/*
 * Drives the manual's screens under Robolectric as a user would, with the Screens helpers
 * launching MainActivity, following the terms screen and tapping buttons. It then asserts on
 * dialogs, toasts, the pager's current page and URL, and what AppSetting keeps. Several tests
 * launch a second time to show that a choice such as agreement, the how-to answer or text zoom
 * survives a new MainActivity.
 */
package jp.co.draratro.mc.so51c.manual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.draratro.mc.so51c.manual.view.BookViewPager;

/** Launch check, first start, reading, paging and text size. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    /**
     * Resolves a string resource from the running application, so the asserts compare against the
     * same text the screens show.
     */
    private static String text(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void otherModelIsRefusedAndFinishCloses() {
        // A model other than the one Screens.launch sets is refused here: a message dialog
        // appears, no terms screen starts and the pager gets no adapter.
        ShadowBuild.setModel("Pixel 8");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = Screens.latestDialog();
        assertEquals(text(R.string.msg_not_match_model), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(Screens.pager(main).getAdapter());

        // Confirming the refusal finishes the activity once the looper has run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void termsMustBeTickedAndAreKept() {
        MainActivity main = Screens.launch().get();
        TermsAndConditionsActivity terms = Screens.follow(main, TermsAndConditionsActivity.class).get();
        // The terms text comes from a bundled asset, and the use button stays disabled until the
        // box is ticked.
        assertEquals("file:///android_asset/terms.htm", shadowOf((android.webkit.WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
        assertFalse(terms.findViewById(R.id.button_use).isEnabled());
        ((CheckBox) terms.findViewById(R.id.check_box)).setChecked(true);
        assertTrue(terms.findViewById(R.id.button_use).isEnabled());

        // After agreeing once, a fresh launch goes straight to page one without opening the terms
        // screen again.
        Screens.startAgreed();
        MainActivity next = Screens.launch().get();
        assertNull(shadowOf(next).getNextStartedActivity());
        assertEquals(Screens.kContents + "p001.htm", Screens.pager(next).currentView().getUrl());
    }

    @Test
    public void notUsingOrBackClosesTheApp() {
        MainActivity main = Screens.launch().get();
        // Peeked rather than taken, so follow can still consume the same intent; the intent is
        // kept to hand the result back to main.
        android.content.Intent termsIntent = shadowOf(main).peekNextStartedActivity();
        TermsAndConditionsActivity terms = Screens.follow(main, TermsAndConditionsActivity.class).get();
        terms.findViewById(R.id.button_not_use).performClick();
        assertTrue(terms.isFinishing());
        // The terms screen's result code is handed to main explicitly, as the host would on
        // returning to it.
        shadowOf(main).receiveResult(termsIntent, shadowOf(terms).getResultCode(), null);
        assertTrue(main.isFinishing());

        // A terms screen built on its own checks the back key: it finishes with RESULT_CANCELED
        // and leaves the agreement unset.
        TermsAndConditionsActivity terms2 = Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get();
        terms2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        terms2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(terms2.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(terms2).getResultCode());
        assertFalse(new AppSetting(main).isAgreeTearmAndConditions());
    }

    @Test
    public void readingShowsPageOneAndAsksHowToOnce() {
        MainActivity main = Screens.startAgreed();
        assertEquals(Screens.kContents + "p001.htm", Screens.pager(main).currentView().getUrl());
        assertEquals("ご利用の前に", ((TextView) main.findViewById(R.id.page_seek_title_view)).getText().toString());

        AlertDialog howTo = Screens.latestDialog();
        assertEquals(text(R.string.msg_show_howto), shadowOf(howTo).getTitle().toString());
        // Choosing item 0 and then the positive button opens the how-to, which moves the pager to
        // page 6, howto.htm.
        shadowOf(howTo).clickOnItem(0);
        howTo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(6, Screens.pager(main).currentPage());
        assertEquals(Screens.kContents + "howto.htm", Screens.pager(main).currentView().getUrl());

        // Clearing the recorded dialogs first means a null latest dialog proves the relaunch did
        // not ask again.
        ShadowDialog.reset();
        Screens.launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pagingByBarSeekBarAndBackKey() {
        MainActivity main = Screens.startReading();
        BookViewPager pager = Screens.pager(main);

        Screens.tap(main, R.id.forward_button);
        assertEquals(2, pager.currentPage());
        assertEquals(Screens.kContents + "p002.htm", pager.currentView().getUrl());
        Screens.tap(main, R.id.back_button);
        assertEquals(1, pager.currentPage());

        // Back at page 1 shows a top-of-book toast and offers to close the app.
        Screens.tap(main, R.id.back_button);
        assertEquals(text(R.string.msg_top_page), ShadowToast.getTextOfLatestToast());
        assertEquals(text(R.string.msg_ask_finish_app), shadowOf(Screens.latestDialog()).getMessage().toString());
        Screens.latestDialog().dismiss();

        SeekBar seekBar = (SeekBar) main.findViewById(R.id.page_seek_bar);
        // Seek bar progress is zero-based: progress 5 lands on page 6, and the jump is triggered
        // through onStopTrackingTouch.
        seekBar.setProgress(5);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        Screens.idle();
        assertEquals(6, pager.currentPage());
        assertEquals("使い方", ((TextView) main.findViewById(R.id.page_seek_title_view)).getText().toString());

        Screens.tap(main, R.id.forward_button);
        // Forward on the last page stays on page 6 and shows a last-page toast.
        assertEquals(text(R.string.msg_last_page), ShadowToast.getTextOfLatestToast());
        assertEquals(6, pager.currentPage());
        Screens.latestDialog().dismiss();

        // The pages visited were 1, 2, 1 and 6, so the back key returns from 6 to 1, and no new
        // finish dialog is shown.
        Screens.pressBack(main);
        assertEquals(1, pager.currentPage());
        assertFalse(Screens.latestDialog().isShowing());
    }

    @Test
    public void backKeyWalksThePagesVisited() {
        MainActivity main = Screens.startReading();
        BookViewPager pager = Screens.pager(main);
        Screens.tap(main, R.id.forward_button);
        Screens.tap(main, R.id.forward_button);
        Screens.tap(main, R.id.forward_button);
        assertEquals(4, pager.currentPage());

        // Each press steps back one visited page, 4 to 3 to 2 to 1; one more press at page 1 asks
        // to finish the app.
        Screens.pressBack(main);
        assertEquals(3, pager.currentPage());
        Screens.pressBack(main);
        assertEquals(2, pager.currentPage());
        Screens.pressBack(main);
        assertEquals(1, pager.currentPage());
        Screens.pressBack(main);
        assertEquals(text(R.string.msg_ask_finish_app), shadowOf(Screens.latestDialog()).getMessage().toString());
    }

    @Test
    public void sizeButtonCyclesTextZoomAndKeepsIt() {
        MainActivity main = Screens.startReading();
        // Starting from 100, each tap adds 25 up to 150 and then wraps to 50: 125, 150, 50, 75,
        // 100, 125.
        int[] expected = {125, 150, 50, 75, 100, 125};
        for (int zoom : expected) {
            Screens.tap(main, R.id.change_size_button);
            assertEquals(zoom, Screens.pager(main).currentView().getSettings().getTextZoom());
        }

        // A new activity opens at the last zoom chosen, 125.
        MainActivity next = Screens.launch().get();
        assertEquals(125, Screens.pager(next).currentView().getSettings().getTextZoom());

        // a pinch on the page: PageView reports the zoom it reached
        BookViewPager pager = Screens.pager(next);
        pager.webviewDidChangeTextZoomForPinchAction(pager.currentView(), 75);
        // The pinched zoom is saved, and the size button steps on from it: 75 to 100.
        assertEquals(75, new AppSetting(next).textZoom());
        Screens.tap(next, R.id.change_size_button);
        assertEquals(100, pager.currentView().getSettings().getTextZoom());
    }
}
