/*
 * Drives MainActivity and the screens it opens under Robolectric to check link and gesture
 * handling. It covers scheme links delivered by intent, links followed inside pages, taps on
 * pictures, the text-selection action mode, and state kept across recreation and rotation.
 * Robolectric's WebView does not load pages, so the helpers play the WebView's part. loaded()
 * fires onPageFinished, callScript() invokes a registered JavaScript interface method by
 * reflection, and follow() asks the page's WebViewClient whether it takes over a URL. Page numbers
 * in the assertions are the pager's currentPage values.
 */
package jp.co.draratro.mc.so51c.manual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import jp.co.draratro.mc.so51c.manual.view.BookViewPager;
import jp.co.draratro.mc.so51c.manual.view.PageView;
import jp.co.draratro.mc.so51c.manual.view.TabController;

/** Links from outside and in pages, pictures, selected text and rotation. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    private static Intent link(String name) {
        // The name becomes the part after the app's scheme separator, so link("camera") names the
        // camera entry.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("etoricall://" + name));
    }

    /** The page finishes loading, as the WebView reports it. */
    private static PageView loaded(MainActivity main) {
        PageView view = Screens.pager(main).currentView();
        // Calls the client the app registered, passing the view's current URL, as the WebView
        // would once a page finished loading.
        shadowOf(view).getWebViewClient().onPageFinished(view, view.getUrl());
        Screens.idle();
        return view;
    }

    /** The page's script calls a method of a JavaScript interface that the app added. */
    private static void callScript(PageView view, String name, String method, Object... args) throws Exception {
        Object target = ((ShadowWebView) shadowOf(view)).getJavascriptInterface(name);
        // Every declared method with the given name is invoked with the same arguments. An
        // overload with other parameter types would throw from invoke.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                // Needed because the interface object's class or method may not be public.
                m.setAccessible(true);
                m.invoke(target, args);
            }
        }
        Screens.idle();
    }

    private static boolean follow(PageView view, String url) {
        // True means the app handled the URL itself instead of letting the WebView load it.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    @Test
    public void schemeLinksOpenTheirPages() {
        Screens.startReading();
        MainActivity byNumber = Screens.launch(link("camera")).get();
        // A cold start with the camera link opens p005.htm directly.
        assertEquals(Screens.kContents + "p005.htm", Screens.pager(byNumber).currentView().getUrl());

        ActivityController<MainActivity> running = Screens.launch();
        // A link delivered to a running activity through onNewIntent turns to page 2. Once the
        // page has loaded, the last loaded javascript URL scrolls to the element with the link's
        // name.
        running.newIntent(link("antenna"));
        Screens.idle();
        MainActivity main = running.get();
        assertEquals(2, Screens.pager(main).currentPage());
        PageView view = loaded(main);
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("getElementById('antenna')"));

        // An unknown name shows the msg_not_match_system_model alert and leaves the pager on page
        // 2.
        running.newIntent(link("nothing"));
        Screens.idle();
        assertEquals(main.getString(R.string.msg_not_match_system_model),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(2, Screens.pager(main).currentPage());
    }

    @Test
    public void linksInPagesOpenPagesAnchorsAndApps() throws Exception {
        MainActivity main = Screens.startReading();
        BookViewPager pager = Screens.pager(main);
        // A link to another content page is taken over and turns the pager to page 2, instead of
        // loading in the current view.
        assertTrue(follow(loaded(main), Screens.kContents + "p002.htm"));
        assertEquals(2, pager.currentPage());

        PageView page2 = loaded(main);
        // The script first reports the tapped link through didTapLink. Following the same anchor
        // URL then scrolls within page 2 rather than changing page.
        callScript(page2, "webview", "didTapLink", "p002.htm#antenna");
        assertTrue(follow(page2, Screens.kContents + "p002.htm#antenna"));
        assertTrue(shadowOf(page2).getLastLoadedUrl().contains("getElementById('antenna')"));

        // The anchor jump is in the history, so the first back scrolls page 2 to its top and only
        // the second back reaches page 1.
        Screens.pressBack(main);
        assertEquals(2, pager.currentPage());
        assertTrue(shadowOf(page2).getLastLoadedUrl().startsWith("javascript:window.scroll(0, 0)"));
        Screens.pressBack(main);
        assertEquals(1, pager.currentPage());

        PageView page1 = pager.currentView();
        // With a comma, the two parts of an intent-filter URL are the package and class of an
        // explicit component. Without one, the text is used as the intent action.
        follow(page1, "intent-filter:com.android.settings,com.android.settings.Settings");
        assertEquals("com.android.settings.Settings", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        follow(page1, "intent-filter:android.settings.SETTINGS");
        assertEquals("android.settings.SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
        // tel: URLs become a dial intent carrying the same data, and web URLs are opened with
        // ACTION_VIEW.
        follow(page1, "tel:0120000000");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0120000000", dial.getDataString());
        follow(page1, "https://www.example.com/");
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        // With checkActivities(true), starting an activity that nothing resolves throws. The
        // unknown component therefore reaches the app's failure path, which shows a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        follow(page1, "intent-filter:jp.example.none,jp.example.none.Main");
        assertEquals("起動に失敗しました", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOnLargePictureOpensViewer() {
        MainActivity main = Screens.startReading();
        PageView view = Screens.pager(main).currentView();
        String picture = Screens.kContents + "illust/l/antenna.png";
        long now = SystemClock.uptimeMillis();

        // The hit test names a picture under illust/s, and a short tap on it must start nothing.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(PageView.HitTestResult.IMAGE_TYPE, Screens.kContents + "illust/s/antenna.png"));
        // A down and an up at the same point, 50 ms apart, make a short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(PageView.HitTestResult.IMAGE_TYPE, picture));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // An up 2000 ms after the down is a long press, which starts nothing even on the picture
        // under illust/l.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 10, 10, 0));
        assertNull(shadowOf(main).getNextStartedActivity());
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Only a short tap on the large picture opens the viewer. The viewer loads that same URL
        // with built-in zoom controls on.
        ImageViewerActivity viewer = Screens.follow(main, ImageViewerActivity.class).get();
        android.webkit.WebView image = (android.webkit.WebView) viewer.findViewById(R.id.webview);
        assertEquals(picture, shadowOf(image).getLastLoadedUrl());
        assertTrue(image.getSettings().getBuiltInZoomControls());
    }

    /** The selection's action mode, as the WebView asks for it; {@code started} is what the host's callback answers. */
    private static ActionMode.Callback selection(final boolean started) {
        return new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { return started; }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode mode) {}
        };
    }

    @Test
    public void selectedTextIsSearchedInWeb() throws Exception {
        MainActivity main = Screens.startReading();
        PageView page = Screens.pager(main).currentView();
        // A declined start gives null. An accepted one gets the web-search item appended as the
        // last menu item. A later declined start must give null again.
        assertNull(page.startActionMode(selection(false)));
        Menu menu = page.startActionMode(selection(true)).getMenu();
        assertEquals(main.getString(R.string.menu_action_search_in_web), menu.getItem(menu.size() - 1).getTitle().toString());
        assertNull(page.startActionMode(selection(false)));

        // The JSInterface callback gets the selected text and the chosen item's title. The search
        // title must start ACTION_WEB_SEARCH with the text as QUERY.
        callScript(Screens.pager(main).currentView(), "JSInterface", "callback", "通信料", main.getString(R.string.menu_action_search_in_web));
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("通信料", search.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void recreatedPageOpenedFromListKeepsHistory() {
        Screens.startReading();
        // The FILE_NAME extra opens p002.htm as page 2, and two forward taps reach page 4. After
        // recreate, the page and the history behind it must both remain.
        ActivityController<MainActivity> controller = Screens.launch(
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("FILE_NAME", "p002.htm"));
        Screens.tap(controller.get(), R.id.forward_button);
        Screens.tap(controller.get(), R.id.forward_button);

        controller.recreate();
        Screens.idle();
        MainActivity main = controller.get();
        assertEquals(4, Screens.pager(main).currentPage());
        Screens.pressBack(main);
        assertEquals(3, Screens.pager(main).currentPage());
    }

    @Test
    public void rotationKeepsPageAndHistoryAndRelaysOut() {
        Screens.startReading();
        // Without an extra the reader starts on page 1, so two forward taps reach page 3 and back
        // returns to 2 after recreation.
        ActivityController<MainActivity> controller = Screens.launch();
        Screens.tap(controller.get(), R.id.forward_button);
        Screens.tap(controller.get(), R.id.forward_button);

        controller.recreate();
        Screens.idle();
        MainActivity main = controller.get();
        assertEquals(3, Screens.pager(main).currentPage());
        Screens.pressBack(main);
        assertEquals(2, Screens.pager(main).currentPage());

        // Landscape with rotation 90: the back button must gain a left compound drawable (index
        // 0), and the search field a positive left margin.
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(main.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        controller.configurationChange();
        Button back = (Button) main.findViewById(R.id.back_button);
        assertTrue(back.getCompoundDrawables()[0] != null);
        FrameLayout.LayoutParams field = (FrameLayout.LayoutParams) main.getActionBar().getCustomView().findViewById(R.id.text_field).getLayoutParams();
        assertTrue(field.leftMargin > 0);

        // The tab controller is the first child of the list frame's parent, and it must be
        // horizontal in landscape.
        ActivityController<IndexActivity> index = org.robolectric.Robolectric.buildActivity(IndexActivity.class).setup();
        index.configurationChange();
        TabController tabs = (TabController) ((ViewGroup) index.get().findViewById(R.id.listview_frame).getParent()).getChildAt(0);
        assertEquals(TabController.TabOrientation.Horizontal, tabs.getTabOrientation());

        // Back in portrait, the drawable moves to the top (index 1), the margin returns to 0 and
        // the tabs turn vertical. The button and params captured earlier are checked again, so the
        // screens must adjust those same views.
        RuntimeEnvironment.setQualifiers("+port");
        shadowOf(main.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        controller.configurationChange();
        assertTrue(back.getCompoundDrawables()[1] != null);
        assertEquals(0, field.leftMargin);
        index.configurationChange();
        assertEquals(TabController.TabOrientation.Vertical, tabs.getTabOrientation());
    }
}
