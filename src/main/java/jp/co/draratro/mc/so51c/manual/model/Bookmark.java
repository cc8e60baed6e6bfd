/*
 * Holds one bookmark row (key, title, contents id) and writes it through a BookmarkDatabase
 * helper. A bookmark built from a cursor, or one that has been inserted, remembers its helper.
 * Until then, updateToDatabase and deleteFromDatabase do nothing. Each write locks on the helper,
 * opens a writable database and closes it in finally.
 */
package jp.co.draratro.mc.so51c.manual.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.draratro.mc.so51c.manual.manager.BookmarkDatabase;

/**
 * ブックマークの情報を保持するクラス
 */
public class Bookmark {
    public final static String kTableName = "bookmark";
    public final static String kColumnPrimaryKey = "id";
    public final static String kColumnContentsPrimaryKey = "contents_id";
    public final static String kColumnFilename = "filename";
    public final static String kColumnTitle = "title";

    private long primaryKey_;
    private String title_;
    private String contentsId_;

    /**
     * Null for bookmarks made with the key/title constructor until insertIntoDatabase sets it.
     */
    private BookmarkDatabase databaseHelper_ = null;

    /**
     * @param key ID
     * @param title タイトル
     */
    public Bookmark(long key, String title, String contentsId) {
        primaryKey_ = key;
        title_ = title;
        contentsId_ = contentsId;
    }

    /**
     * @param cursor データを参照するカーソル
     * @param helper 使用するデータベース
     */
    public Bookmark(Cursor cursor, BookmarkDatabase helper) {
        databaseHelper_ = helper;
        // The cursor's columns must be ordered id, title, contents id.
        primaryKey_ = cursor.getLong(0);
        title_ = cursor.getString(1);
        contentsId_ = cursor.getString(2);
    }

    /**
     * @return ID
     */
    public long getPrimaryKey(){return primaryKey_;}

    /**
     * @return タイトルの文字列
     */
    public String getTitle(){ return title_;}


    /**
     * @return contentsIdの文字列
     */
    @SuppressWarnings("unused")
    public String getContentsId(){ return contentsId_;}

    /**
     * @param contentsId contentsIdの文字列
     */
    @SuppressWarnings("unused")
    public void setContentsID(String contentsId){ contentsId_ = contentsId; }

    /**
     * @param helper データを参照するデータベース
     */
    public boolean insertIntoDatabase(BookmarkDatabase helper) {
        databaseHelper_ = helper;

        // Locking on the shared helper serialises writes from every Bookmark that uses it, so one
        // cannot close the database while another is writing.
        synchronized (databaseHelper_) {
            SQLiteDatabase db = helper.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                values.put(Bookmark.kColumnTitle, title_);
                // The contents id goes into the filename column, and Page.isBookmarked looks
                // bookmarks up by that same column.
                values.put(Bookmark.kColumnFilename, contentsId_);

                // insert returns the new row id, or -1 on failure. In both cases the result
                // replaces the key.
                primaryKey_ = db.insert(Bookmark.kTableName, null, values);
                return (primaryKey_ != -1);
            } finally {
                db.close();
            }
        }
    }

    /**
     * 属性をデータベースに保存する
     */
    public void updateToDatabase() {
        if (databaseHelper_ == null) {
            return;
        }

        synchronized (databaseHelper_) {
            SQLiteDatabase db = databaseHelper_.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                // Only the contents id is written back. Changes to the title are not saved.
                values.put(Bookmark.kColumnFilename, contentsId_);

                String where = kColumnPrimaryKey + "=?";
                // Matches by primary key, so the key must be the one stored in the table.
                String[] args = {String.valueOf(primaryKey_)};

                db.update(Bookmark.kTableName, values, where, args);
            } finally {
                db.close();
            }
        }
    }

    /**
     * 属性をデータベースから削除する
     */
    public void deleteFromDatabase() {
        if (databaseHelper_ == null) {
            return;
        }

        synchronized (databaseHelper_) {
            SQLiteDatabase db = databaseHelper_.getWritableDatabase();
            try {
                String where = kColumnPrimaryKey + "=?";
                String[] args = {String.valueOf(primaryKey_)};
                db.delete(Bookmark.kTableName, where, args);
            } finally {
                db.close();
            }
        }
    }
}
