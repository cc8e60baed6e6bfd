/*
 * Keeps bookmarks in a local SQLite database and table both named 'bookmark', at schema version 1,
 * and reconciles them with the manual's current pages. Each bookmark is matched to a page by
 * title; unmatched rows are deleted and stale contents ids are rewritten.
 */
package jp.co.draratro.mc.so51c.manual.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.draratro.mc.so51c.manual.AppDelegate;
import jp.co.draratro.mc.so51c.manual.model.Bookmark;
import jp.co.draratro.mc.so51c.manual.model.PageInterface;

public class BookmarkDatabase extends SQLiteOpenHelper {

    private final static String kDatabaseName = "bookmark";

    private Context _context;


    public BookmarkDatabase(Context context) {
        super(context, kDatabaseName, null, 1);
        _context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table is created inside a transaction, so a failed statement leaves no half-built
        // schema; filename is unique, so no two bookmarks can store the same file.
        db.beginTransaction();
        try {
            String query = "CREATE TABLE " + kDatabaseName + " (" 
                    + "id" + " INTEGER PRIMARY KEY UNIQUE NOT NULL," 
                    + "title" + " TEXT NOT NULL," 
                    + "filename" + " TEXT NOT NULL UNIQUE"
                    + ")";
            db.execSQL(query);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public int deleteNotFoundBookmark(AppDelegate appDelegate) {
        int count = 0;
        // A fresh BookManager rereads the menu database on each call, so the matches reflect the
        // contents installed now.
        BookManager bookManager = new BookManager(_context, appDelegate);
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cur = db.query(kDatabaseName, null, null, null, null, null, "id" );
            cur.moveToFirst();
            while (cur.isAfterLast() == false) {
                Bookmark bookmark = new Bookmark(cur, this);
                PageInterface p = bookManager.pageForTitle(bookmark.getTitle());
                if (p == null) {
                    bookmark.deleteFromDatabase();
                    count++;
                }else if (!bookmark.getContentsId().equalsIgnoreCase(p.filename())){
                    bookmark.setContentsID(p.filename());
                    bookmark.updateToDatabase();
                }
                cur.moveToNext();
            }
            cur.close();
        } finally {
            db.close();
        }
        return count;
    }
}
