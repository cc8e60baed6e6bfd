/*
 * Checks the rules under the screens against the bundled manual data: page lookup by number and
 * file name, host names to scheme values, multi-word search, snippet clipping and highlighting,
 * and intent links. Each test starts from a freshly launched MainActivity, so the search database
 * path is ready to open.
 */
package jp.co.draratro.mc.so51c.manual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.draratro.mc.so51c.manual.manager.BookManager;
import jp.co.draratro.mc.so51c.manual.manager.IntentManager;
import jp.co.draratro.mc.so51c.manual.manager.SchemeManager;
import jp.co.draratro.mc.so51c.manual.manager.SearchAdapter;
import jp.co.draratro.mc.so51c.manual.manager.SearchEngine;
import jp.co.draratro.mc.so51c.manual.model.SchemeValue;
import jp.co.draratro.mc.so51c.manual.model.SearchResultItem;

/** The rules that the screens rest on: page lookup, scheme names, search words and snippets, intent links. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private AppDelegate app;
    private Activity main;

    @Before
    public void start() {
        main = Screens.launch().get();   // copies the manual's databases as the app does
        app = (AppDelegate) RuntimeEnvironment.getApplication();
    }

    @Test
    public void bookManagerFindsPagesByFileIgnoringPathAnchorAndCase() {
        // The book holds six pages, numbered from 1.
        BookManager book = new BookManager(app, app);
        assertEquals(6, book.numberOfPages());
        // Lookup by file name ignores the URL path, an anchor and letter case, so P002.HTM#antenna
        // finds page 2.
        assertEquals(2, book.pageForFilename("file:///android_asset/contents/P002.HTM#antenna").number());
        assertEquals("file:///android_asset/contents/howto.htm", book.pageForNumber(6).url());
        assertNull(book.pageForFilename("p099.htm"));
        // Numbers outside 1 to 6, and unknown files, give null.
        assertNull(book.pageForNumber(0));
        assertNull(book.pageForNumber(7));
    }

    @Test
    public void schemeNamesGivePageNumbersOrFiles() {
        SchemeManager schemes = new SchemeManager(app, app);
        // A host name maps either to a page number, camera to "5", or to a file name with its
        // anchor; an unknown name gives null.
        assertEquals(SchemeValue.SchemeValueType.PageNumber, schemes.schemeValueForHostName("camera").type());
        assertEquals("5", schemes.schemeValueForHostName("camera").value());
        assertEquals(SchemeValue.SchemeValueType.FileName, schemes.schemeValueForHostName("antenna").type());
        assertEquals("p002.htm#antenna", schemes.schemeValueForHostName("antenna").value());
        assertNull(schemes.schemeValueForHostName("nothing"));
    }

    @Test
    public void searchNeedsEveryWordAndSplitsOnEitherSpace() {
        SearchAdapter adapter = new SearchAdapter(app, app);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.searchDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
        // The ideographic space U+3000 splits words just like an ASCII space, and a page must
        // contain every word: two pages hold both words here, and no page holds both words of the
        // next query.
        adapter.search("アプリ\u3000起動", db);
        assertEquals(2, adapter.getCount());
        adapter.search("カメラ 起動", db);
        assertEquals(0, adapter.getCount());
        // A query made only of spaces finds nothing.
        adapter.search("  ", db);
        assertEquals(0, adapter.getCount());
        adapter.search("ページ", db);
        assertEquals("howto.htm", ((SearchResultItem) adapter.getItem(0)).page().filename());
        db.close();
    }

    @Test
    public void snippetIsClippedAroundTheWordsAndColoursEachWord() {
        // The words start at offset 25 and 21 characters follow them, so the snippet is clipped on
        // both sides and each cut is marked with "...".
        String text = "あいうえおかきくけこさしすせそたちつてと" + "なにぬねの" + "カメラで撮る" + "はひふへほまみむめもやゆよらりるれろわをん";
        SpannableString snippet = new SearchEngine().getColorUpString(text, new ArrayList<String>(Arrays.asList("カメラ", "撮る")));
        assertTrue(snippet.toString().startsWith("..."));
        assertTrue(snippet.toString().endsWith("..."));
        BackgroundColorSpan[] spans = snippet.getSpans(0, snippet.length(), BackgroundColorSpan.class);
        // Each word gets its own span, in a different colour.
        assertEquals(2, spans.length);
        assertNotEquals(spans[0].getBackgroundColor(), spans[1].getBackgroundColor());
    }

    @Test
    public void intentLinkDropsTrailingQuestionMark() {
        // The action is the text after the intent-filter: prefix, with the trailing question mark
        // dropped.
        IntentManager.startActivityWithUrlString("intent-filter:android.settings.WIFI_SETTINGS?", main);
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
    }
}
