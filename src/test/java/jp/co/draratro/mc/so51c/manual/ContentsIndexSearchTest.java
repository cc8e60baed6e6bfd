/*
 * Robolectric tests that drive the contents, index and search screens as a user would, checking
 * what they show and which page they open. Rows are built directly through each list adapter's
 * getView. A started screen is taken from the shadow's next started intent and launched. Pinches
 * use a ScaleGestureDetector with a fixed scale factor. The last test checks that the list text
 * scale set by a pinch is stored in AppSetting and carries over to the index and search screens.
 */
package jp.co.draratro.mc.so51c.manual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.draratro.mc.so51c.manual.manager.IndexNameAdapter;
import jp.co.draratro.mc.so51c.manual.manager.SearchEngine;
import jp.co.draratro.mc.so51c.manual.model.SearchResultItem;
import jp.co.draratro.mc.so51c.manual.view.AutoCompleteTextField;
import jp.co.draratro.mc.so51c.manual.view.TabController;

/** Contents, index, search and the text size of the lists. */
@RunWith(RobolectricTestRunner.class)
public class ContentsIndexSearchTest {
    private static View row(ListView list, int position) {
        // A fresh row from the adapter with no view to reuse, so its text size reflects the
        // current setting.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(android.R.id.text1)).getText().toString();
    }

    private static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, 0);
        Screens.idle();
    }

    /** The page that a list opens: MainActivity stacked with the row's file. */
    private static MainActivity openedPage(Activity from) {
        // Takes the next intent the screen started and launches it as a real activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Screens.launch(intent).get();
    }

    private static ScaleGestureDetector pinch(ScaleGestureDetector.OnScaleGestureListener listener, final float factor) {
        // Overriding getScaleFactor gives the gesture a fixed factor without feeding it touch
        // events.
        return new ScaleGestureDetector(RuntimeEnvironment.getApplication(), listener) {
            @Override
            public float getScaleFactor() {
                return factor;
            }
        };
    }

    private static AutoCompleteTextField searchField(MainActivity main) {
        return (AutoCompleteTextField) main.getActionBar().getCustomView().findViewById(R.id.text_field);
    }

    @Test
    public void contentsOpenLevelsAndPages() {
        MainActivity main = Screens.startReading();
        Screens.tap(main, R.id.contents_button);
        MenuActivity top = Screens.follow(main, MenuActivity.class).get();
        ListView list = (ListView) top.findViewById(R.id.list_view);
        // The top level of the contents has three rows; the first, はじめに, opens a second level
        // titled with the same text.
        assertEquals(3, list.getCount());
        assertEquals("はじめに", rowText(list, 0));

        tapRow(list, 0);
        MenuActivity second = Screens.follow(top, MenuActivity.class).get();
        assertEquals("はじめに", second.getTitle().toString());
        ListView secondList = (ListView) second.findViewById(R.id.list_view);
        assertEquals("各部の名称", rowText(secondList, 1));

        tapRow(secondList, 1);
        // Row 1 of the second level opens MainActivity showing p002.htm.
        assertEquals(Screens.kContents + "p002.htm", Screens.pager(openedPage(second)).currentView().getUrl());

        shadowOf(second).clickMenuItem(android.R.id.home);
        assertTrue(second.isFinishing());
        // Handing the second level's result back to the top level must finish the top level too,
        // with the same result code, so going up from a deep level closes the whole chain.
        shadowOf(top).receiveResult(second.getIntent(), shadowOf(second).getResultCode(), null);
        assertTrue(top.isFinishing());
        assertEquals(shadowOf(second).getResultCode(), shadowOf(top).getResultCode());
    }

    @Test
    public void indexTabsRowsAndPages() {
        MainActivity main = Screens.startReading();
        Screens.tap(main, R.id.index_button);
        IndexActivity index = Screens.follow(main, IndexActivity.class).get();
        // IndexActivity.restructViews clears the tab controller's id: find it beside the lists
        TabController tabs = (TabController) ((android.view.ViewGroup) index.findViewById(R.id.listview_frame).getParent()).getChildAt(0);
        // Four tabs, the first labelled あ and the last the alphanumeric tab.
        assertEquals(4, tabs.tabs().size());
        assertEquals("あ", tabs.tabs().get(0).getText());
        assertEquals(index.getString(R.string.ui_tab_alphanumeric), tabs.tabs().get(3).getText());

        ListView first = (ListView) index.findViewById(R.id.tab_content_list_view_01);
        ListView second = (ListView) index.findViewById(R.id.tab_content_list_view_02);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(View.GONE, second.getVisibility());
        assertEquals("アンテナ", rowText(first, 0));
        // Row 1 takes no clicks, and row 2 is indented further than row 0.
        assertFalse(first.getAdapter().isEnabled(1));
        assertTrue(row(first, 2).findViewById(android.R.id.text1).getPaddingLeft()
                > row(first, 0).findViewById(android.R.id.text1).getPaddingLeft());

        // The tabs are stacked vertically with equal heights, so a y of 1.5 tab heights is the
        // middle of the second tab.
        float tabHeight = tabs.getHeight() / 4.0f;
        tabs.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, tabHeight * 1.5f, 0));
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals("カメラ", rowText(second, 0));

        tapRow(first, 0);
        MainActivity page = openedPage(index);
        // Row 0 of the first tab, アンテナ, opens page 2.
        assertEquals(2, Screens.pager(page).currentPage());

        SQLiteDatabase db = SQLiteDatabase.openDatabase(((AppDelegate) index.getApplication()).menuDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
        // With these arguments the adapter has no rows.
        assertEquals(0, new IndexNameAdapter(index, db, "index_menu", 9999, new AppSetting(index)).getCount());
        db.close();
    }

    @Test
    public void searchFieldSuggestsAndOpensSearch() throws Exception {
        MainActivity main = Screens.startReading();
        AutoCompleteTextField field = searchField(main);
        // Hiragana and katakana input both suggest the katakana word; a string with no match gives
        // null.
        assertEquals("カメラ", field.search("かめ").objectAtIndex(0));
        assertEquals("カメラ", field.search("カメ").objectAtIndex(0));
        assertNull(field.search("ぞ"));

        field.setText("かめ");
        // Suggestions fill in asynchronously, so the test polls up to 50 times at 20 ms each, one
        // second in all, idling between tries.
        for (int i = 0; i < 50 && field.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            Screens.idle();
        }
        assertEquals("カメラ", field.getAdapter().getItem(0));
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("カメラ", shadowOf(main).getNextStartedActivity().getStringExtra("SEARCH_WORD"));
        // the filter works off the UI thread: what the list shows changes only when the results are published
        Filter filter = ((Filterable) field.getAdapter()).getFilter();
        Method filtering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        filtering.setAccessible(true);
        Object noMatch = filtering.invoke(filter, "ぞ");
        assertEquals(1, field.getAdapter().getCount());
        Method publishing = Filter.class.getDeclaredMethod("publishResults", CharSequence.class, filtering.getReturnType());
        publishing.setAccessible(true);
        publishing.invoke(filter, "ぞ", noMatch);
        assertEquals(0, field.getAdapter().getCount());

        field.setText("アプリ 起動");
        // Enter in the field runs the search for both words.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        SearchActivity search = Screens.follow(main, SearchActivity.class).get();
        ListView list = (ListView) search.findViewById(R.id.list_view);
        // Two pages contain both アプリ and 起動; the first, after sorting by page, is p003.htm.
        assertEquals(2, list.getCount());
        SearchResultItem item = (SearchResultItem) list.getAdapter().getItem(0);
        assertEquals("p003.htm", item.page().filename());
        Spanned body = (Spanned) ((TextView) row(list, 1).findViewById(R.id.body_text_view)).getText();
        BackgroundColorSpan[] spans = body.getSpans(0, body.length(), BackgroundColorSpan.class);
        // The second row's body has two highlighted spans, the first covering アプリ.
        assertEquals(2, spans.length);
        assertEquals("アプリ", body.subSequence(body.getSpanStart(spans[0]), body.getSpanEnd(spans[0])).toString());

        tapRow(list, 1);
        assertEquals(Screens.kContents + "p004.htm", Screens.pager(openedPage(search)).currentView().getUrl());

        field.setText("");
        shadowOf(main).clickMenuItem(R.id.menu_search);
        // An empty field starts no search screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        field.setText("ぞうさん");
        shadowOf(main).clickMenuItem(R.id.menu_search);
        SearchActivity none = Screens.follow(main, SearchActivity.class).get();
        // A word with no hits still opens the search screen, with an empty list.
        assertEquals(0, ((ListView) none.findViewById(R.id.list_view)).getCount());
    }

    @Test
    public void farHitsKeepFifteenCharactersEachSideOfTheGapAfterLeadingDots() {
        // Two hits lie far apart in one text, so the snippet keeps text around each and joins the
        // parts with " ... ".
        String text = "画面の明るさ 設定アプリの画面設定で明るさを調節します。暗い場所では自動明るさ調整をオンにすると見やすくなります。"
                + "夜間や暗い部屋ではダークモードに切り替えると目にやさしくなります。";
        String snippet = new SearchEngine().getColorUpString(text,
                new ArrayList<String>(Arrays.asList("自動明るさ調整", "ダークモード"))).toString();
        int gap = snippet.indexOf(" ... ");
        // The snippet starts with "..."; 15 characters lie between the start of 自動明るさ調整 and the
        // gap, and 15 between the gap and ダークモード.
        assertTrue(snippet.startsWith("..."));
        assertEquals(15, gap - snippet.indexOf("自動明るさ調整"));
        assertEquals(15, snippet.indexOf("ダークモード") - (gap + " ... ".length()));
    }

    @Test
    public void pinchScalesListTextWithinLimitsAndKeepsIt() {
        Screens.startReading();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.list_view);
        float base = ((TextView) row(list, 0).findViewById(android.R.id.text1)).getTextSize();

        ScaleGestureDetector wider = pinch(menu, 1.5f);
        menu.onScaleBegin(wider);
        menu.onScale(wider);
        // A 1.5 pinch makes the row text 1.5 times the base size, within 1 pixel.
        assertEquals(base * 1.5f, ((TextView) row(list, 0).findViewById(android.R.id.text1)).getTextSize(), 1.0f);
        menu.onScaleBegin(wider);
        menu.onScale(wider);
        // A second 1.5 pinch leaves the stored scale at 1.5, so it does not grow past that.
        assertEquals(1.5f, new AppSetting(menu).menuFontScale(), 0.001f);

        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ListView indexList = (ListView) index.findViewById(R.id.tab_content_list_view_01);
        // A new index screen picks up the stored 1.5 scale.
        assertEquals(base * 1.5f, ((TextView) row(indexList, 0).findViewById(android.R.id.text1)).getTextSize(), 1.0f);
        ScaleGestureDetector narrower = pinch(index, 0.25f);
        index.onScaleBegin(narrower);
        index.onScale(narrower);
        // A factor of 0.25 leaves the stored scale unchanged.
        assertEquals(1.5f, new AppSetting(menu).menuFontScale(), 0.001f);

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("SEARCH_WORD", "カメラ")).setup().get();
        ScaleGestureDetector smaller = pinch(search, 0.5f);
        search.onScaleBegin(smaller);
        search.onScale(smaller);
        // A 0.5 pinch from 1.5 stores 0.75, so the factor multiplies the scale held when the pinch
        // began.
        assertEquals(0.75f, new AppSetting(menu).menuFontScale(), 0.001f);
    }
}
