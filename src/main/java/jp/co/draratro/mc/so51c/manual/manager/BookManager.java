/*
 * Loads the manual's pages from the read-only menu database into an in-memory list sorted by page,
 * then answers lookups by position, file name and title, and keeps a current page. The constructor
 * runs build before selecting page 1, so the current page is null when no rows load. Only the
 * current-page accessors are synchronized.
 */
package jp.co.draratro.mc.so51c.manual.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.draratro.mc.so51c.manual.AppDelegate;
import jp.co.draratro.mc.so51c.manual.cocoa.NSStringUtility;
import jp.co.draratro.mc.so51c.manual.model.Page;
import jp.co.draratro.mc.so51c.manual.model.PageInterface;

public class BookManager implements BookManagerInterface {

    private AppDelegate appDelegate_;
    private ArrayList<PageInterface> pages_;
    private PageInterface currentPage_;
    /**
     * Prefix handed to each Page; it is set before build runs because build reads it.
     */
    private String baseUrl_;

    public BookManager(Context context, AppDelegate appDelegate) {
        super();
        appDelegate_ = appDelegate;
        pages_ = new ArrayList<PageInterface>();
        baseUrl_ = "file:///android_asset/contents/";
        build();
        setCurrentPage(1);
    }

    /**
     * After this, every lookup fails on the null list, so no other method may be called.
     */
    public void dealloc() {
        pages_ = null;
        currentPage_ = null;
    }

    @Override
    public synchronized void setCurrentPage(PageInterface currentPage){
        currentPage_ = currentPage;
    };

    @Override
    public synchronized void setCurrentPage(int number){
        currentPage_ = pageForNumber(number);
    };

    @Override
    public synchronized PageInterface currentPage(){
        return currentPage_;
    };

    /**
     * Any failure, such as a missing database, is only printed and keeps the rows added before it;
     * the cursor and database are closed either way.
     */
    public void build() {
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            String databasePath = appDelegate_.menuDatabasePath();
            db = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            c = db.rawQuery("SELECT id, title, contents_id, page, parent FROM menu WHERE page > 0 ORDER BY page", null);
            while (c.moveToNext()) {
                PageInterface item = new Page(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), baseUrl_);
                pages_.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            if (db != null) db.close();
        }
    }

    @Override
    public int numberOfPages() {
        return pages_.size();
    }

    @Override
    public PageInterface pageForFilename(String filename) {
        if (filename==null) return null;

        // Only the text before the first '#' is used, so 'p1.html#top' is looked up like
        // 'p1.html'; names are compared ignoring case and the first match wins.
        String name = NSStringUtility.lastPathComponent(filename.split("#")[0]);

        for (PageInterface page : pages_){
            if (page.filename().equalsIgnoreCase(name)){
                return page;
            }
        }
        return null;
    }

    @Override
    public PageInterface pageForNumber(int page) {
        if (page < 1 || page > numberOfPages()) {
            return null;
        }
        // Numbers count positions in the page-sorted list, not the stored page column: if rows
        // hold pages 1, 2 and 5, number 3 returns the row with page 5.
        return pages_.get(page - 1);
    }
    public PageInterface pageForTitle(String title) {
        if (title==null) return null;
        for (PageInterface page : pages_){
            if (page.title().equalsIgnoreCase(title)){
                return page;
            }
        }
        return null;
    }

}
