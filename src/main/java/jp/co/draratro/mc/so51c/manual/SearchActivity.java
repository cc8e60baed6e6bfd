/*
 * Shows search results for the word passed in the SEARCH_WORD extra and opens a tapped result in
 * MainActivity. It also lets a pinch resize the list text and asks before ending the app on a long
 * press of back. The search runs once in onCreate against a read-only database, through the
 * adapter that backs the list. A pinch scales the menu font setting held by the application's
 * setting object and redraws the rows. Before Android N the system reports the back long press;
 * from N on, a 0.4-second timer started in onKeyDown does. Both paths show the same finish dialog
 * by id.
 */
package jp.co.draratro.mc.so51c.manual;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import jp.co.draratro.mc.so51c.manual.cocoa.NSTimer;
import jp.co.draratro.mc.so51c.manual.manager.SearchAdapter;
import jp.co.draratro.mc.so51c.manual.model.SearchResultItem;

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Passed to showDialog and matched in onCreateDialog, so both must use this same value.
     */
    private static final int kDialogIDFinishApp = 1001;

    private AppDelegate appDelegate() {
        return (AppDelegate)getApplication();
    }

    private SearchAdapter adapter_;
    private ListView listview_;
    /**
     * Font scale read when a pinch starts; each onScale multiplies this base, not the last stored
     * value, so steps within one gesture don't compound.
     */
    private float scaleBeforeScaleEvent_;
    /**
     * Pending back-key timer, set only on Android N and later; null when no press is being timed.
     */
    private NSTimer _longPressTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setupActionBar();
        this.adapter_ = new SearchAdapter(this.getApplicationContext(), this.appDelegate());
        this.listview_ = (ListView)this.findViewById(R.id.list_view);
        this.listview_.setOnItemClickListener(this);
        // The detector calls back into this activity's onScaleBegin, onScale and onScaleEnd.
        ScaleGestureDetector scaleDetector = new ScaleGestureDetector(this.getApplicationContext(), this);
        //noinspection all
        this.listview_.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // reports item clicks alongside pinch detection.
                return false;
            }
        });
        this.listview_.setAdapter(this.adapter_);
        String searchWord = this.getIntent().getStringExtra("SEARCH_WORD");
        // Without the extra no search runs and the list shows whatever the new adapter holds.
        if (searchWord != null) {
            SQLiteDatabase searchDB = SQLiteDatabase.openDatabase(this.appDelegate().searchDatabasePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS|SQLiteDatabase.OPEN_READONLY);
            this.adapter_.search(searchWord, searchDB);
            // Closed as soon as search returns; nothing else in this class reads the database.
            searchDB.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows on each return to this screen; the null check guards against onCreate
        // not having set the list.
        if (this.listview_ != null) {
            ((BaseAdapter)this.listview_.getAdapter()).notifyDataSetChanged();
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchResultItem item = (SearchResultItem)this.adapter_.getItem(position);
        // A null item opens nothing.
        if (item != null) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("FILE_NAME", item.page().filename());
            this.startActivity(intent);
        }
    }


    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        this.scaleBeforeScaleEvent_ = this.appDelegate().appSetting().menuFontScale();
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float newScale = this.scaleBeforeScaleEvent_ * detector.getScaleFactor();
        // Base 1.0 and fingers spread to 1.6 times gives 1.6, which is stored; at 2.5 times the
        // result is out of the 0.5 to 2.0 range, so the last stored scale stays.
        if (0.5f <= newScale && newScale <= 2.0f) {
            this.appDelegate().appSetting().setMenuFontScale(newScale);
            ((BaseAdapter) this.listview_.getAdapter()).notifyDataSetChanged();
        }
        // Returning false keeps getScaleFactor measured from the gesture start, which is what lets
        // the product with the fixed base work.
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case kDialogIDFinishApp: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.msg_ask_finish_app);
                builder.setPositiveButton(R.string.ui_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No button needs no code, as the dialog dismisses itself on either
                        // button.
                        SearchActivity.this.finishApp();
                    }
                });
                builder.setNegativeButton(R.string.ui_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                return builder.create();
            }
        }
        return super.onCreateDialog(id);
    }


    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Before Android N the system reports the long press of the back key directly
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                showDialog(kDialogIDFinishApp);
                return true;
            }
        }
        return super.onKeyLongPress(keyCode, event);
    }

    public void onBackKeyLongPress(Object sender) {
        // Named by the string handed to the timer in onKeyDown, so its name must match that
        // string.
        showDialog(kDialogIDFinishApp);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (_longPressTimer != null) {
                    // Released before 0.4 seconds: the timer is cancelled, so a short press only
                    // goes back.
                    _longPressTimer.invalidate();
                    _longPressTimer = null;
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Detect a long press of the back key with a timer, once a press; released early, onKeyUp cancels it
                    if (event.getRepeatCount() == 0)
                        _longPressTimer = NSTimer.scheduledTimerWithTimeInterval(this, 0.4f, this, "onBackKeyLongPress", null, false);
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
