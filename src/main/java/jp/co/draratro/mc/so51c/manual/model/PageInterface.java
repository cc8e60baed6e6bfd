/*
 * Contract for a page that has a key, number, title, file name and URL, and can check its bookmark
 * state. The nested Comparator sorts pages by ascending number.
 */
package jp.co.draratro.mc.so51c.manual.model;

import android.database.sqlite.SQLiteOpenHelper;

public interface PageInterface {
    /** ページ番号でソートする為のComparator */
    class Comparator implements java.util.Comparator<PageInterface> {
        @Override
        public int compare(PageInterface o1, PageInterface o2) {
            // Negative when o1 has the lower number. For example, 3 and 7 give -4, so page 3 sorts
            // first.
            return o1.number() - o2.number();
        }
    }

    int primaryKey();
    int number();
    String title();
    String filename();
    String url();
    boolean isBookmarked(SQLiteOpenHelper helper);
}
