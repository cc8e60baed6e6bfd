/*
 * Lists the saved bookmarks in primary-key order; a tap opens one in MainActivity and a long press
 * deletes it after the user confirms. The list is rebuilt from the database on every onResume and
 * after each delete. The Bookmark objects are held in a list parallel to the adapter's titles, so
 * a row position indexes both. On Android N and later, holding the back key for 0.4 seconds asks
 * whether to finish the whole app.
 */
package jp.co.draratro.mc.so51c.manual;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import jp.co.draratro.mc.so51c.manual.cocoa.NSTimer;
import jp.co.draratro.mc.so51c.manual.manager.BookmarkDatabase;
import jp.co.draratro.mc.so51c.manual.model.Bookmark;

public class BookmarkActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final int kDialogIDFinishApp = 1001;

    private BookmarkDatabase database_;
    /**
     * Kept in the same order as adapter_'s titles; onItemClick and onItemLongClick rely on the
     * positions matching.
     */
    private ArrayList<Bookmark> bookmarks_ = new ArrayList<Bookmark>();
    private ArrayAdapter<String> adapter_;
    private NSTimer _longPressTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Closed in onDestroy; reloadBookmarks opens a readable database from it each time it
        // runs.
        database_ = new BookmarkDatabase(getApplicationContext());
        adapter_ = new ArrayAdapter<String>(this, R.layout.bookmark_list_item, android.R.id.text1);
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter_);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate also picks up bookmarks added or removed while
        // another screen was in front.
        reloadBookmarks();
    }

    @Override
    protected void onDestroy() {
        database_.close();
        super.onDestroy();
    }

    private void reloadBookmarks() {
        // Both lists are cleared together so they stay aligned for position lookup.
        bookmarks_.clear();
        adapter_.clear();

        SQLiteDatabase db = database_.getReadableDatabase();
        // Null columns select all columns and a null selection selects every row, sorted by
        // primary key ascending.
        Cursor cursor = db.query(Bookmark.kTableName, null, null, null, null, null, Bookmark.kColumnPrimaryKey);
        while (cursor.moveToNext()) {
            Bookmark bookmark = new Bookmark(cursor, database_);
            bookmarks_.add(bookmark);
            adapter_.add(bookmark.getTitle());
        }
        cursor.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("FILE_NAME", bookmarks_.get(position).getContentsId());
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Bookmark bookmark = bookmarks_.get(position);
        new AlertDialog.Builder(this)
                .setMessage(String.format(getString(R.string.msg_format_delete_bookmark), bookmark.getTitle()))
                .setPositiveButton(R.string.ui_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bookmark.deleteFromDatabase();
                        reloadBookmarks();
                    }
                })
                .setNegativeButton(R.string.ui_no, null)
                .show();
        // Returning true consumes the long press, so the ordinary click handler does not also open
        // the page.
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == kDialogIDFinishApp) {
            return new AlertDialog.Builder(this)
                    .setMessage(R.string.msg_ask_finish_app)
                    .setPositiveButton(R.string.ui_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishApp();
                        }
                    })
                    .setNegativeButton(R.string.ui_no, null)
                    .create();
        }
        return super.onCreateDialog(id);
    }

    /**
     * Called through the timer started in onKeyDown, which names this method by string, so
     * renaming it means changing that string too.
     */
    public void onBackKeyLongPress(Object sender) {
        showDialog(kDialogIDFinishApp);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing back before 0.4 seconds pass cancels the timer, so a short press does only the
        // usual back action and shows no dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && _longPressTimer != null) {
            _longPressTimer.invalidate();
            _longPressTimer = null;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event (repeat count 0) starts the timer, so the repeats sent while
        // the key is held don't start more; below N nothing is scheduled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            _longPressTimer = NSTimer.scheduledTimerWithTimeInterval(this, 0.4f, this, "onBackKeyLongPress", null, false);
        }
        return super.onKeyDown(keyCode, event);
    }
}
