/*
 * Shows one level of the menu table as a list. A row with children opens a deeper MenuActivity,
 * and a row with contents opens MainActivity. The parent key and title arrive as intent extras,
 * and the inner Adapter loads the rows with that parent once, at creation. Nested screens are
 * started with startActivityForResult, so the Up button sets a result that each parent answers by
 * finishing too, which unwinds the whole stack of menu screens. A pinch on the list changes the
 * shared menu font scale, and holding Back offers to finish the app through the same two
 * Android-version paths as IndexActivity.
 */
package jp.co.draratro.mc.so51c.manual;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.draratro.mc.so51c.manual.cocoa.NSTimer;
import jp.co.draratro.mc.so51c.manual.model.MenuModel;

public class MenuActivity extends BaseActivity implements AdapterView.OnItemClickListener, ScaleGestureDetector.OnScaleGestureListener
{
    private static final String TAG = "MenuActivity";

    // 新しいMenuActivityを呼び出す際に付与するリクエストコード
    private static final int kMenuActivityRequestCode = 100;

    // リクエストコード = kMenuActivityRequestCode の場合に指定可能なMenuActivityのリザルとコード
    private static final int kMenuActivityResultCodeGotoHome = 101;

    private LayoutInflater inflater_;
    private ListView listview_;
    /**
     * Font scale when a pinch begins; onScale multiplies it by the gesture's total factor.
     */
    private float scaleBeforeScaleEvent_;

    // Backキーの一定時間の長押し状態を管理するためのオブジェクトです。
    private NSTimer _longPressTimer = null;

    private AppDelegate appDelegate(){ return (AppDelegate) getApplication(); }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // ActionBarに戻るボタンを表示します。
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The title extra is optional; without it, the activity keeps its default title.
        String titleStr = getIntent().getStringExtra("PARENT_TITLE_NAME");
        if (titleStr != null) {
            setTitle(titleStr);
        }
        // The parent key defaults to 0 when absent, which lists the rows whose parent is 0.
        int parent = getIntent().getIntExtra("PARENT_PRIMARY_KEY", 0);
        inflater_ = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listview_ = (ListView) findViewById(R.id.list_view);
        listview_.setOnItemClickListener(this);
        Adapter adapter = new Adapter(parent);
        listview_.setAdapter(adapter);

        // onTouch returns false, so after the detector has seen the event the list still scrolls
        // and handles clicks.
        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getApplicationContext(), this);
        listview_.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    @Override
    protected void onResume()
    {
        // Redraws the rows so that a font scale changed on another screen is applied on return;
        // getView reads the scale each time it runs.
        super.onResume();
        // adapterを更新
        if(listview_ != null)
        {
            ((BaseAdapter)listview_.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Up sets the home result before finishing, so the menu screen that started this
                // one closes as well, and so on up the chain.
                setResult(kMenuActivityResultCodeGotoHome);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        MenuModel item = (MenuModel) listview_.getAdapter().getItem(position);
        if(item != null) {
            // A row with children and no contents opens a deeper menu, and a row with contents and
            // no children opens MainActivity. A row with both flags or neither does nothing.
            if(item.hasChild() && !item.hasContents()) {
                // hasChild == true && hasContents == false　の場合は新しくMenuActivityを呼び出す
                Intent intent = new Intent(this, MenuActivity.class);
                intent.putExtra("PARENT_PRIMARY_KEY", item.getPrimaryKey());
                intent.putExtra("PARENT_TITLE_NAME", item.getTitle());
                // Uses the request code that onActivityResult checks, so that a home result from
                // the child is recognised.
                startActivityForResult(intent, kMenuActivityRequestCode);
            }
            else if(!item.hasChild() && item.hasContents()) {
                // hasChild == false && hasContents == trueの場合はMainActivityを呼び出す
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("FILE_NAME", item.getContentsId());
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Only the home result closes this screen as well. A plain Back from the child yields a
        // different result code and leaves this screen open.
        if(requestCode == kMenuActivityRequestCode) {
            if(resultCode == kMenuActivityResultCodeGotoHome) {
                // このActivityを終了
                setResult(kMenuActivityResultCodeGotoHome);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        // Captured once per gesture. Because onScale returns false, the detector keeps the
        // gesture's starting span, so getScaleFactor is the total change; for example, 1.2 times
        // 1.5 gives 1.8.
        scaleBeforeScaleEvent_ = appDelegate().appSetting().menuFontScale();
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        float scale = scaleBeforeScaleEvent_ * detector.getScaleFactor();
        // Values outside 0.5 to 2.0 are ignored. For example, 1.2 times 2.0 is 2.4, so the font
        // stays at the last accepted scale.
        if(0.5f <= scale && scale <= 2.0f) {
            appDelegate().appSetting().setMenuFontScale(scale);
            ((BaseAdapter)listview_.getAdapter()).notifyDataSetChanged();
        }
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
    }

    /**
     * Yes calls finishApp; No only dismisses the dialog.
     */
    private static final int kDialogIDFinishApp = 1001;
    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id) {
            case kDialogIDFinishApp:
                AlertDialog.Builder builderEnd = new AlertDialog.Builder(this);
                builderEnd.setMessage(R.string.msg_ask_finish_app);
                builderEnd.setPositiveButton(R.string.ui_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finishApp();
                    }
                });
                builderEnd.setNegativeButton(R.string.ui_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 何もしない
                    }
                });
                return builderEnd.create();
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        // Before Android N, the system long-press callback opens the dialog; from N on, a 0.4
        // second timer started in onKeyDown and cancelled in onKeyUp does it.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                showDialog(kDialogIDFinishApp);
                return true;
            }
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(_longPressTimer != null) {
                _longPressTimer.invalidate();
                _longPressTimer = null;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Only the first key-down starts the timer, so auto-repeats do not restart it.
            if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                _longPressTimer = NSTimer.scheduledTimerWithTimeInterval(this, 0.4f, this, "onBackKeyLongPress", null, false);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onBackKeyLongPress(Object object)
    {
        showDialog(kDialogIDFinishApp);
    }

    /**
     * Holds the rows of one menu level, loaded synchronously from the database in the constructor.
     * Later refreshes only redraw these rows and do not reload them.
     */
    private class Adapter extends BaseAdapter {

        private ArrayList<MenuModel> items_ = new ArrayList<MenuModel>();

        public Adapter(int parent) {
            init(parent);
        }

        public void init(int parent) {
            // Empties the list of its own elements, so calling init again does not duplicate rows.
            items_.removeAll(items_);
            // テーブルからリソースデータを抽出
            SQLiteDatabase db = SQLiteDatabase.openDatabase(appDelegate().menuDatabasePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            String[] columns = {"id", "parent", "position", "hierarchy", "title", "has_contents", "has_child", "contents_id"};
            // The parent key is concatenated into the selection. No order clause is given, so rows
            // appear in the order the query returns.
            Cursor cursor = db.query("menu", columns, "parent=" + parent, null, null, null, null);
            // カーソルを最初の位置に移動
            cursor.moveToFirst();
            // With no rows, the list stays empty, and the early return skips the do-while, which
            // reads a row before it checks for the next one.
            if(cursor.getCount() == 0) {
                cursor.close();
                db.close();
                return;
            }

            do {
                    // Column indices follow the columns array; both flags are true only for a
                    // stored value of 1, and the table name decides the database type.
                    MenuModel menuModel = new MenuModel(cursor.getInt(0),   // id
                            cursor.getInt(1),   // parent
                            cursor.getInt(2),   // position
                            cursor.getInt(3),   // hierarchy
                            cursor.getString(4),  // title
                            null,               // phonetic
                            null,               // indexer
                            cursor.getInt(5) == 1,  // hasContents
                            cursor.getInt(6) == 1,   // hasChild
                            cursor.getString(7),     // contentsId
                            MenuModel.databaseTypeForTableName("menu")
                    );
                items_.add(menuModel);
            } while(cursor.moveToNext());

            // カーソルを閉じる
            cursor.close();
            // データベースを閉じる
            db.close();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items_.size();
        }

        @Override
        public Object getItem(int i) {
            return items_.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so clicks are resolved by position.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            if(convertView == null) {
                // A row view is inflated only when no recycled view is passed in.
                convertView = inflater_.inflate(R.layout.menu_list_item, null);
            }

            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            // The dimension in pixels times the user scale, divided by density, gives the value
            // that setTextSize reads as sp. For example, 16dp at density 2 is 32 px; times 1.5 is
            // 48, and divided by 2 gives 24.
            textView.setText( items_.get(i).getTitle() );

            // ユーザ設定のフォントサイズに合わせてテキストサイズを設定します
            textView.setTextSize(getResources().getDimension(R.dimen.menu_text_size) * appDelegate().appSetting().menuFontScale() / getResources().getDisplayMetrics().density);

            return convertView;
        }
    }

}
