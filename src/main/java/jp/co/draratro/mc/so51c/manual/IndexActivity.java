/*
 * Presents the top-level index entries as tabs, each tab holding its own list and a pinch gesture
 * that rescales the shared menu font. init reads the rows with parent 0 from the index_menu table
 * into tabItems_, and setupTabs must run after it to turn each row into a ListView, an
 * IndexNameAdapter and a TabItem added to the TabController. restructViews then sizes the tab
 * strip and the list frame for portrait or landscape, both at creation and on every configuration
 * change. Holding Back opens a dialog asking to finish the app: before Android N through the key
 * long-press callback, and from N on through a 0.4 second timer.
 */
package jp.co.draratro.mc.so51c.manual;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.draratro.mc.so51c.manual.cocoa.NSTimer;
import jp.co.draratro.mc.so51c.manual.manager.IndexNameAdapter;
import jp.co.draratro.mc.so51c.manual.model.MenuModel;
import jp.co.draratro.mc.so51c.manual.view.TabController;

public class IndexActivity extends BaseActivity implements TabController.Delegate, ScaleGestureDetector.OnScaleGestureListener
{
    /**
     * One model per top-level index_menu row, in cursor order; a model's position in this list is
     * its tab index.
     */
    private List<MenuModel> tabItems_;
    private TabController tabController_;
    /**
     * The list views in tab order, kept so that every adapter can be told to redraw at once.
     */
    private ArrayList<ListView> listViews_;
    private FrameLayout listViewFrame_;
    /**
     * Tab selected when setupTabs finishes; it stays 0 unless setActiveTabIndex runs before
     * setupTabs.
     */
    private int currentTabIndex_ = 0;
    /**
     * Font scale read when a pinch begins; each onScale multiplies this fixed base by the
     * detector's factor instead of compounding on the value written last.
     */
    private float scaleBeforeScaleEvent_;

    /**
     * Pending Back long-press timer on Android N and later; it is non-null only between the first
     * Back key-down and the matching key-up.
     */
    private NSTimer _longPressTimer;

    private AppDelegate appDelegate(){ return (AppDelegate) getApplication(); }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        setupActionBar();

        // Must exist before setupTabs, which appends one list per tab to it.
        listViews_ = new ArrayList<ListView>();

        // init fills tabItems_, which setupTabs iterates, so these two calls must stay in this
        // order.
        init();
        setupTabs();

        // Chooses the layout from the display's width versus its height. For example, 1920 by 1080
        // is wider than tall, so "l" (landscape) is used; a square display counts as portrait.
        Display disp = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        if (size.x > size.y) {
            this.restructViews("l");
        } else {
            this.restructViews("p");
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Redraws every list so that the rows rebind against the current shared settings when this
        // screen returns; the null check covers the case where the lists were never created.
        if(listViews_ != null) { this.notifyDataSetChangedForAllAdapter(); }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the visible tab so that it survives recreation of the activity.
        if(tabController_ != null)
            savedInstanceState.putInt("CURRENT_TAB", tabController_.getCurrentTabIndex());
    }

    @Override
    protected  void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onCreate, so the tabs already exist and the saved index
        // replaces the default chosen in setupTabs; a missing key reads as 0.
        if(tabController_ != null)
        {
            tabController_.setCurrentTabIndex(savedInstanceState.getInt("CURRENT_TAB"));
            tabController_.showActiveView();
        }
    }

    /**
     * Set up the {@link android.app.ActionBar}.
     */
    private void setupActionBar()
    {
        ActionBar actionBar = getActionBar();
        // Shows the Up arrow, which onOptionsItemSelected handles by closing only this screen.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only stores the index; it takes effect only if setupTabs runs afterwards, because the
     * controller is not touched here.
     */
    public void setActiveTabIndex(int tabIndex) {
        currentTabIndex_ = tabIndex;
    }


    private void init()
    {
        tabItems_ = new ArrayList<MenuModel>();
        // テーブルからインデックスデータを抽出
        SQLiteDatabase db = null;
        try {
            // Opened read-only. Any failure while opening or reading is printed, and tabItems_
            // keeps the rows read so far, possibly none, which means no tabs are built.
            db = SQLiteDatabase.openDatabase(appDelegate().menuDatabasePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            String[] columns = {"id", "parent", "position", "hierarchy", "title", "indexer", "has_contents", "has_child", "contents_id"};
            // Only top-level rows (parent 0) become tabs; no order clause is given, so the tab
            // order is the order the query returns.
            Cursor cursor = db.query("index_menu", columns, "parent=0", null, null, null, null);
            while (cursor.moveToNext()) {
                // Column indices follow the columns array above. Phonetic is not read here, and
                // both flags are true only for a stored value of 1.
                MenuModel menuModel = new MenuModel(cursor.getInt(0),   // id
                                                    cursor.getInt(1),   // parent
                                                    cursor.getInt(2),   // position
                                                    cursor.getInt(3),   // hierarchy
                                                    cursor.getString(4),  // title
                                                    null,               // phonetic
                                                    cursor.getString(5),  // indexer
                                                    (cursor.getInt(6) == 1), // hasContents
                                                    (cursor.getInt(7) == 1), // hasChild
                                                    cursor.getString(8),  // contentsId
                                                    MenuModel.kDatabaseTypeIndex
                );
                tabItems_.add(menuModel);
            }
            // カーソルを閉じる
            cursor.close();
            db.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void setupTabs()
    {
        listViewFrame_ = (FrameLayout)findViewById(R.id.listview_frame);
        tabController_ = (TabController)findViewById(R.id.tab_controller);

        // Sets the initial tab orientation from the configuration; an undefined orientation leaves
        // the controller's current setting. restructViews sets it again afterwards.
        Configuration conf = getResources().getConfiguration();
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tabController_.setTabOrientation(TabController.TabOrientation.Horizontal);
        } else if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            tabController_.setTabOrientation(TabController.TabOrientation.Vertical);
        }
        tabController_.setMargin(0);
        int tabIndex = 0;

        SQLiteDatabase db = null;
        try {
            // One read-only connection is handed to every tab's adapter and closed after the loop.
            db = SQLiteDatabase.openDatabase(appDelegate().menuDatabasePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            Iterator<MenuModel> it = tabItems_.iterator();
            while(it.hasNext())
            {
                MenuModel menuModel = it.next();

                // Tab index n uses the prebuilt layout list view tab_content_list_view_(n+1); see
                // listViewIdForTabIndex.
                int id = listViewIdForTabIndex(tabIndex);
                ListView listView = (ListView) findViewById(id);
                // Each list gets its own detector that reports to this activity. onTouch returns
                // false, so after the detector sees the event the list still scrolls and receives
                // item clicks.
                final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getApplicationContext(), this);
                listView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        scaleDetector.onTouchEvent(event);
                        return false;
                    }
                });
                listView.setFastScrollEnabled(false);
                // The adapter is given the open connection, the index_menu table name, this tab
                // row's primary key and the shared settings; createIndexer runs before the adapter
                // is attached to the list.
                IndexNameAdapter adapter = new IndexNameAdapter(this, db, "index_menu", menuModel.getPrimaryKey(), appDelegate().appSetting());
                adapter.createIndexer();
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Finds the row through the clicked list's own adapter, so one listener
                        // body serves every tab. Only rows with contents open MainActivity, named
                        // by their contentsId; any other row does nothing.
                        ListView listView = (ListView) parent;
                        IndexNameAdapter adapter = (IndexNameAdapter) listView.getAdapter();
                        MenuModel menuModel = (MenuModel) adapter.getItem(position);
                        if (menuModel.hasContents()) {
                            Intent intent = new Intent(IndexActivity.this, MainActivity.class);
                            intent.putExtra("FILE_NAME", menuModel.getContentsId());
                            startActivity(intent);
                        }
                    }
                });

                listViews_.add(listView);

                // TabItemを作成します
                String tabLabel = menuModel.getTitle().equalsIgnoreCase("#") ? getResources().getString(R.string.ui_tab_alphanumeric) : menuModel.getTitle();
                // A row titled "#", compared ignoring case, is labelled with the localized
                // alphanumeric string instead of its title.
                TabController.TabItem tabItem = new TabController.TabItem(tabIndex, tabLabel, listView);
                // The first tab is the start tab. The end tab is the one after which the iterator
                // is empty, so with a single row that one tab is both start and end.
                setTabValue(tabItem, tabIndex == 0, !it.hasNext());
                tabController_.addTabSpec(tabItem);

                tabIndex++;
            }

            // データベースを閉じる
            db.close();
        } catch(Exception e) {
            // If a failure stops the loop, the tabs built so far remain, and the code below still
            // selects and shows currentTabIndex_.
            e.printStackTrace();
        }

        // The selection is applied only after every tab has been added.
        tabController_.setCurrentTabIndex(currentTabIndex_);
        tabController_.showActiveView();
        tabController_.setDelegate(this);
    }

    @Override
    public void tabControllerDidSelectTab(int tabIndex)
    {
    }

    /**
     * Restyles one tab for the controller's current orientation, so the orientation must be set
     * before this is called. Both flags are cleared first, so a tab that is no longer first or
     * last loses its edge styling. Only edge tabs get a background here, and a tab that is both
     * start and end finishes with the end settings, which use the same drawable. The expansion
     * sizes for the active state are zeroed for every tab.
     */
    private void setTabValue(TabController.TabItem tabItem, boolean startTab, boolean endTab)
    {
        tabItem.setStartTab(false);
        tabItem.setEndTab(false);
        // Vertical (portrait) uses icd_tab_bg_std and Horizontal (landscape) uses
        // icd_tab_bg_std_land; apart from that drawable, the two branches are the same.
        switch (tabController_.getTabOrientation()) {
            case Vertical:
                if (startTab) { //先頭
                    tabItem.setStartTab(true);
                    tabItem.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icd_tab_bg_std, null));
                    tabItem.setDrawStartExpandSize(0);
                }
                if (endTab) { //最後尾
                    tabItem.setEndTab(true);
                    tabItem.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icd_tab_bg_std, null));
                    tabItem.setDrawEndExpandSize(0);
                }
                tabItem.setDrawStartExpandSizeWhenActive(0);
                tabItem.setDrawEndExpandSizeWhenActive(0);
                break;
            case Horizontal:
                if (startTab) { //左端
                    tabItem.setStartTab(true);
                    tabItem.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icd_tab_bg_std_land, null));
                    tabItem.setDrawStartExpandSize(0);
                }
                if (endTab) { //右端
                    tabItem.setEndTab(true);
                    tabItem.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icd_tab_bg_std_land, null));
                    tabItem.setDrawEndExpandSize(0);
                }
                tabItem.setDrawStartExpandSizeWhenActive(0);
                tabItem.setDrawEndExpandSizeWhenActive(0);
                break;
        }
    }

    /**
     * Every list's adapter is the IndexNameAdapter set in setupTabs; the cast fails for any other
     * kind of adapter.
     */
    public void notifyDataSetChangedForAllAdapter()
    {
        Iterator<ListView> it = listViews_.iterator();
        while(it.hasNext()) {
            ListView listView = it.next();
            IndexNameAdapter adapter = (IndexNameAdapter) listView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        // Captured once per gesture. Because onScale returns false, the detector keeps measuring
        // from the gesture's starting span, so its factor is the total change, not the change per
        // step.
        scaleBeforeScaleEvent_ = appDelegate().appSetting().menuFontScale();
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        // For example, a stored scale of 1.0 with fingers spread to 1.5 times their starting
        // distance gives 1.5, which is saved and redrawn. Spreading to 2.5 times gives 2.5, which
        // is outside 0.5 to 2.0, so the last accepted value stays.
        float scale = scaleBeforeScaleEvent_ * detector.getScaleFactor();
        if(0.5f <= scale && scale <= 2.0f) {
            appDelegate().appSetting().setMenuFontScale(scale);
            notifyDataSetChangedForAllAdapter();
        }
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
    }

    /**
     * Dialog id shared by both long-press paths; Yes calls finishApp, and No only dismisses the
     * dialog.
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
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait rebuild the layout; an undefined orientation leaves it
        // unchanged.
        if(Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            this.restructViews("l");
        } else if(Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
            this.restructViews("p");
        }
    }

    /**
     * Sets the tab orientation before setTabValue reads it, then resizes the strip and places the
     * list frame next to it. "p" gives a full-height strip 60dp wide with the frame to its right,
     * and "l" gives a full-width strip 40dp high with the frame below it; any other string changes
     * nothing.
     */
    public void restructViews(String postion)
    {
        // Pixels per dp. For example, at 2.0 the portrait strip is 120 px wide and the landscape
        // strip is 80 px high.
        float scale = getResources().getDisplayMetrics().density;
        tabController_.setId(0);
        if(postion == "p") {
            tabController_.setTabOrientation(TabController.TabOrientation.Vertical);

            RelativeLayout.LayoutParams tab_controller = (RelativeLayout.LayoutParams)tabController_.getLayoutParams();
            tab_controller.height = LayoutParams.MATCH_PARENT;
            tab_controller.width = (int)(60.0f * scale);
            Iterator<TabController.TabItem> it = tabController_.tabs().iterator();
            while(it.hasNext()) {
                TabController.TabItem tabItem = it.next();
                // Keeps each tab's existing start and end flags and only swaps the styling for the
                // new orientation.
                setTabValue(tabItem, tabItem.isStartTab(), tabItem.isEndTab());
            }

            RelativeLayout.LayoutParams tab_content_frame =
                    new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            tab_content_frame.addRule(RelativeLayout.RIGHT_OF,R.id.tab_controller);
            // The frame is placed to the right of the strip and also offset by the strip's pixel
            // width.
            tab_content_frame.leftMargin = tab_controller.width;
            listViewFrame_.setLayoutParams(tab_content_frame);
        } else if(postion == "l") {
            tabController_.setTabOrientation(TabController.TabOrientation.Horizontal);

            RelativeLayout.LayoutParams tab_controller = (RelativeLayout.LayoutParams)tabController_.getLayoutParams();
            tab_controller.width = LayoutParams.MATCH_PARENT;
            tab_controller.height = (int)(40.0f * scale);
            Iterator<TabController.TabItem> it = tabController_.tabs().iterator();
            while(it.hasNext()) {
                TabController.TabItem tabItem = it.next();
                setTabValue(tabItem, tabItem.isStartTab(), tabItem.isEndTab());
            }

            RelativeLayout.LayoutParams tab_content_frame =
                    new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            tab_content_frame.addRule(RelativeLayout.BELOW,R.id.tab_controller);
            // Likewise, the frame is placed below the strip and offset by the strip's pixel
            // height.
            tab_content_frame.topMargin = tab_controller.height;
            listViewFrame_.setLayoutParams(tab_content_frame);
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        // Before Android N, the system long-press callback shows the finish dialog; from N on,
        // onKeyDown starts a timer instead.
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
            // Releasing Back before 0.4 seconds cancels the timer, so a short press keeps the
            // superclass's normal Back handling.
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
            // Only the first key-down of a press (repeat count 0) starts the timer, so auto-repeat
            // events do not replace a pending timer. The name string matches onBackKeyLongPress
            // below.
            if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                _longPressTimer = NSTimer.scheduledTimerWithTimeInterval(this, 0.4f, this, "onBackKeyLongPress", null, false);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs when the Back timer fires and opens the same finish dialog as the pre-N path.
     */
    public void onBackKeyLongPress(Object object)
    {
        showDialog(kDialogIDFinishApp);
    }

    /**
     * Maps tab indices 0 to 10 to the eleven list views in the layout; any other index returns -1.
     */
    private int listViewIdForTabIndex(int tabIndex) {
        switch(tabIndex) {
            case 0:
                return R.id.tab_content_list_view_01;
            case 1:
                return R.id.tab_content_list_view_02;
            case 2:
                return R.id.tab_content_list_view_03;
            case 3:
                return R.id.tab_content_list_view_04;
            case 4:
                return R.id.tab_content_list_view_05;
            case 5:
                return R.id.tab_content_list_view_06;
            case 6:
                return R.id.tab_content_list_view_07;
            case 7:
                return R.id.tab_content_list_view_08;
            case 8:
                return R.id.tab_content_list_view_09;
            case 9:
                return R.id.tab_content_list_view_10;
            case 10:
                return R.id.tab_content_list_view_11;
            default:
                return -1;
        }
    }
}
