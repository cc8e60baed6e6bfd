/*
 * A page built from a primary key, number, title, file name and base URL. url() joins the base URL
 * and the file name, and isBookmarked reports whether any bookmark row's filename column equals
 * this page's file name.
 */
package jp.co.draratro.mc.so51c.manual.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.draratro.mc.so51c.manual.cocoa.NSStringUtility;

public class Page implements PageInterface {
    private int primaryKey_;
    private int number_;
    private String title_;
    private String filename_;
    private String url_;
    private String baseUrl_;

    /**
     * The contentsId argument is stored as the file name that is used for bookmark matching and
     * URLs.
     */
    public Page(int primaryKey, String title, String contentsId, int number, String baseUrl) {
        primaryKey_ = primaryKey;
        title_ = title;
        filename_ = contentsId;
        number_ = number;
        baseUrl_ = baseUrl;
    }

    @Override
    public int primaryKey() {
        return primaryKey_;
    }

    @Override
    public int number() {
        return number_;
    }

    @Override
    public String title() {
        return title_;
    }

    @Override
    public String filename() {
        if (filename_ == null) {
            filename_ = NSStringUtility.lastPathComponent(url_);
        }
        return filename_;
    }

    @Override
    public String url() {
        // Reads the field directly rather than filename(). For example, "dir/" and "p1.html" give
        // "dir/p1.html", and a null part is formatted as "null".
        return String.format("%s%s", baseUrl_, filename_);
    }

    @Override
    public boolean isBookmarked(SQLiteOpenHelper helper) {
        boolean bookmarked;

        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            String selection = Bookmark.kColumnFilename + "=?";
            // String.valueOf turns a null file name into the text "null".
            String[] selectionArgs = {String.valueOf(filename_)};
            Cursor cursor = db.query(Bookmark.kTableName, new String[]{Bookmark.kColumnPrimaryKey}, selection, selectionArgs, null, null, null);
            // Any matching row counts. Only the count is read, and the cursor is closed right
            // after.
            bookmarked = (cursor.getCount() > 0);
            cursor.close();
        } finally {
            // The database is closed even if the query throws.
            db.close();
        }
        return bookmarked;
    }
}
