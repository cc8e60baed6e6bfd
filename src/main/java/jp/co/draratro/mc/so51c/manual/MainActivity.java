/*
 * Runs the manual reader screen. Launch is allowed only on approved device models and only after
 * the terms are accepted; at start it copies the bundled databases into app storage, then builds a
 * BookManager and connects it to a paging page view, a page seek bar, a bottom bar and a search
 * field in the action bar. Navigation comes from intent extras, custom-scheme URIs, the seek bar,
 * bottom-bar buttons and links tapped inside pages; most paths end by moving the BookViewPager,
 * whose delegate callbacks keep the BookManager's current page and a PageHistoryManager stack in
 * step. The back key drains that stack. Update-check and download results arrive through delegate
 * methods, move their UI work onto the UI thread, and end in loadContents or an error dialog that
 * can finish the app.
 */
package jp.co.draratro.mc.so51c.manual;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.draratro.mc.so51c.manual.cocoa.NSError;
import jp.co.draratro.mc.so51c.manual.cocoa.NSSelector;
import jp.co.draratro.mc.so51c.manual.cocoa.NSStringUtility;
import jp.co.draratro.mc.so51c.manual.cocoa.NSTimer;
import jp.co.draratro.mc.so51c.manual.manager.BookManager;
import jp.co.draratro.mc.so51c.manual.manager.BookmarkDatabase;
import jp.co.draratro.mc.so51c.manual.manager.ContentsDownloadManager;
import jp.co.draratro.mc.so51c.manual.manager.IntentManager;
import jp.co.draratro.mc.so51c.manual.manager.PageHistoryManager;
import jp.co.draratro.mc.so51c.manual.manager.SchemeManager;
import jp.co.draratro.mc.so51c.manual.manager.UpdateCheckManager;
import jp.co.draratro.mc.so51c.manual.model.Bookmark;
import jp.co.draratro.mc.so51c.manual.model.ContentsVersion;
import jp.co.draratro.mc.so51c.manual.model.PageHistory;
import jp.co.draratro.mc.so51c.manual.model.PageInterface;
import jp.co.draratro.mc.so51c.manual.model.SchemeValue;
import jp.co.draratro.mc.so51c.manual.operation.UpdateCheckOperation;
import jp.co.draratro.mc.so51c.manual.view.AutoCompleteTextField;
import jp.co.draratro.mc.so51c.manual.view.BookViewPager;
import jp.co.draratro.mc.so51c.manual.view.BottomBar;
import jp.co.draratro.mc.so51c.manual.view.PageSeekView;
import jp.co.draratro.mc.so51c.manual.view.PageView;

/**
 * Implements five delegate interfaces so the update checker, downloader, bottom bar, pager and
 * search field call back into this activity; the update and download callbacks wrap their UI work
 * in runOnUiThread.
 */
public class MainActivity extends ActivityFixHardKeyEvent
         implements UpdateCheckManager.Delegate,
                    ContentsDownloadManager.Delegate,
                    BottomBar.Delegate,
                    BookViewPager.Delegate,
                    AutoCompleteTextField.Delegate {

    private static final String TAG = "MainActivity";
    /**
     * Request code for the speech recognizer activity; the recognized words are read back in
     * onActivityResult under this code.
     */
    private static final int kSpeechRecognitionCode = 101;
    private static final String kAppScheme = "etoricall";
    /**
     * An image URL's parent path must end with this suffix for a tap on the image to open the
     * zoomed image viewer.
     */
    private static final String kAllowImageZoomSuffixPath = "/contents/illust/l";

    /**
     * Created in setupActionBar, so it stays null until contents load; searchAction and relayout
     * check for that.
     */
    private AutoCompleteTextField searchField_;
    /**
     * Set at the end of loadContents; until then onMenuItemSelected passes every item to the
     * superclass without acting on it.
     */
    private boolean isLoadedContents_ = false;

    /**
     * True only when the current intent carried a URI with the app scheme and a non-empty part
     * after "://"; each call to scanURLScheme resets it.
     */
    private boolean isStartFromScheme_;
    private String intentSchemeHost_;
    /**
     * FILE_NAME extra from the launching intent, possibly ending in "#anchor"; loadContents
     * navigates to it only on a fresh start, not on recreation.
     */
    private String intentFilename_;
    private String intentAnchor_;

    private BookManager bookManager_;
    private PageSeekView pageSeekView_;
    private BookViewPager viewPager_;
    private BottomBar bottombar_;
    private Button voiceButton_;
    private IndicatorDialogFragment _indicator;

    private UpdateCheckManager updateCheckManager_;
    private ProgressDialog progressDialog_;
    private ContentsDownloadManager downloadManager_;

    private PageHistoryManager historyManager_;
    /**
     * Unscaled scroll offset of the page being left. It is recorded when a file link is tapped and
     * set to 0 for bottom-bar navigation; contentsViewPagerWillChangePage stores it in the history
     * entry and then clears it.
     */
    private float willPushHIstoryScrollY_;

    /**
     * Timer started by a back key press on newer platforms; it fires onBackKeyLongPress unless
     * onKeyUp cancels it first.
     */
    private NSTimer _longPressTimer;
    private static final int kTermsAndConditionsActivityRequestCode = 102;
    /**
     * Version reported by the update check; the update dialog formats its size, and after
     * decompression it is saved as the installed version.
     */
    private ContentsVersion checkedContentsVersion_;
    
    /**
     * Dialog ids for the managed showDialog calls; onCreateDialog switches on them.
     */
    private static final int kDialogIDLaunchRestrictions = 1000;
    private static final int kDialogIDFinishApp = 1001;
    private static final int kDialogIDShowHowToUse = 1002;
    public static final int kDialogIDAskUpdateContents = 10001;
	public static final int kDialogDeleteNotFoundBookmark = 10003;
	public static final int kDialogIDMayNotUseMultiWindow = 10004;
    /**
     * Evaluates to 100001, which keeps it clear of the other ids.
     */
    public static final int kDialogIDNoSystem = 1000 * 100 + 1;
    private boolean _isInitialized = false;
    /**
     * Page restored from saved state. loadContents applies it only when it is above 1, so the
     * default of 1 and a missing key (read as 0) both leave the BookManager on its own starting
     * page.
     */
    private int _savedPageNumber = 1;
    /**
     * True after restoring from saved state; it stops loadContents from repeating intent or scheme
     * navigation and the start dialog when the activity is recreated.
     */
    private boolean _isRecreate = false;
    /**
     * Number of bookmarks removed because their pages no longer exist; it is formatted into the
     * kDialogDeleteNotFoundBookmark message.
     */
    private int _bookmarkDeleteCount;

    /**
     * Handles a new intent delivered to the running activity: a restart request or unaccepted
     * terms stop here; otherwise the new URI is scanned and the pager jumps to the scheme target.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean isRestart = intent.getBooleanExtra("RESTART", false);
        // The flag is cleared on the intent after it is read, so the same intent object is not
        // treated as a restart a second time.
        intent.putExtra("RESTART", false);
        
        // A restart request, either from the extra or from the inherited restart flag, only clears
        // the flag; no navigation happens.
        if (isRestart || isRestartApplication()) {
            isRestartApplication(false);
            return;
        }
        
        // Contents are not loaded before the terms are accepted, so scheme navigation would have
        // nothing to act on.
        if (!appDelegate().appSetting().isAgreeTearmAndConditions()) {
            return;
        }

        // setIntent must come before scanURLScheme, which reads getIntent().
        setIntent(intent);
        scanURLScheme();
        // Depends on loadContents having run, because loadContentsFromScheme uses bookManager_,
        // pageSeekView_ and viewPager_.
        loadContentsFromScheme(true);

        // The not-supported dialog is shown only when a scheme host was given and SchemeManager
        // cannot resolve it; in every other case any earlier copy is dismissed.
        if (isStartFromScheme_) {
            SchemeManager schemeManager = new SchemeManager(getApplicationContext(), appDelegate());
            SchemeValue schemeValue = schemeManager.schemeValueForHostName(intentSchemeHost_);
            if (intentSchemeHost_ != null && schemeValue == null) {
                showDialogWithoutWarning(kDialogIDNoSystem);
            } else {
                // dismissDialog throws when the dialog was never shown, so failures here and below
                // are ignored.
                try {
                    dismissDialog(kDialogIDNoSystem);
                } catch (Exception e) {
                }
            }
        } else {
            try {
                dismissDialog(kDialogIDNoSystem);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the page number, the Parcelable history stack and the recreate flag written by
        // onSaveInstanceState, so the back stack survives recreation.
        if (savedInstanceState != null) {
            _isRecreate = savedInstanceState.getBoolean("RECREATE", false);
            _savedPageNumber = savedInstanceState.getInt("CURRENT_PAGE");
            historyManager_ = savedInstanceState.getParcelable("HISTORY");
        }

        setContentView(R.layout.activity_manual);
        // Runs before any options menu is built, so the overflow button appears.
        showMoreMenuAlways();
        // onInitialize may stop early on a wrong model or hand off to the terms screen, leaving
        // content setup to onActivityResult.
        onInitialize();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before contents load, so a recreation before that point starts fresh
        // with _isRecreate false.
        if (bookManager_ != null) {
            outState.putInt("CURRENT_PAGE", bookManager_.currentPage().number());
            outState.putParcelable("HISTORY", historyManager_);
            outState.putBoolean("RECREATE", true);
        }
    }

    /**
     * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey field to false on
     * this context's instance, so the action bar shows an overflow button even where a hardware
     * menu key exists. If the field is absent, getDeclaredField throws and the exception is only
     * printed.
     */
    private void showMoreMenuAlways() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        isRestartApplication(false);

        // Text zoom is reapplied from settings each time the screen resumes, so the pager matches
        // the stored value.
        if (viewPager_ != null) {
            viewPager_.setTextZoom(appDelegate().appSetting().textZoom());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isRestartApplication(false);
    }

    private void onInitialize() {
        // Guard so setup runs once per activity instance even if onInitialize is reached again.
        if (_isInitialized) {
            return;
        }

        _isInitialized = true;

        // On an unsupported model the restriction dialog is queued and nothing else is set up; the
        // dialog's only button finishes the activity.
        if (restrictLaunchAppIfNeeded()) {
            return;
        }
        
        AppSetting setting = appDelegate().appSetting();
        appDelegate().appSetting().setSendNotification(false);

        // Both databases are copied from assets on every launch and overwrite the previous copies.
        copyMenuAndSearchDatabase();

        int versionCode = versionCode();
        // When the stored version code differs from the installed one, the bookmark cleanup runs
        // once and the new code is recorded, so it does not run again until the next version
        // change.
        if (versionCode != setting.versionCode()) {
            versionUpTask();
            setting.setVersionCode(versionCode());
        }

        // terms and conditions
        if (! setting.isAgreeTearmAndConditions()) {
            // The result returns to onActivityResult under kTermsAndConditionsActivityRequestCode;
            // the zero transition values make the switch to the terms screen unanimated.
            Intent intent = new Intent(this, TermsAndConditionsActivity.class);
            startActivityForResult(intent, kTermsAndConditionsActivityRequestCode);
            overridePendingTransition(0, 0);
        } else {
            startLoadManualContents();
        }
    }

    private void copyMenuAndSearchDatabase() {
        copyDatabaseToDisk("menu.sqlitedb");
        copyDatabaseToDisk("search.sqlitedb");
    }

    private void versionUpTask() {
        deleteNotFoundBookmark();
    }

    /**
     * Deletes bookmarks whose pages are gone and stores the deleted count in settings;
     * loadContents later shows that count once and resets it to 0.
     */
    private void deleteNotFoundBookmark() {
        BookmarkDatabase bookmarkDatabase = new BookmarkDatabase(getApplicationContext());
        appDelegate().appSetting().setDeleteBookmarkCount(bookmarkDatabase.deleteNotFoundBookmark(appDelegate()));
        bookmarkDatabase.close();
    }

    /**
     * Compares the device model, ignoring case, against each entry of
     * AppDelegate.DEVELOP_NAME_LIST.
     */
    private boolean isMatchDevelopName() {
        for (String developName : AppDelegate.DEVELOP_NAME_LIST) {
            if (developName.equalsIgnoreCase(Build.MODEL)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true, after queuing the restriction dialog, when the device model is neither the
     * single supported model string nor one of the listed development models.
     */
    private boolean restrictLaunchAppIfNeeded() {
        if (!"SO-51C".equalsIgnoreCase(Build.MODEL)) {
            if (!isMatchDevelopName()) {
                showDialog(kDialogIDLaunchRestrictions, null);
                return true;
            }
        }

        return false;
    }

    private void scanURLScheme() {
        isStartFromScheme_ = false;
        intentSchemeHost_ = null;

        Intent intent = getIntent();

        Uri uri = intent.getData();
        if (uri != null) {
            // The scheme comparison ignores case, but the substring length assumes the scheme is
            // followed by "://".
            if (uri.getScheme().equalsIgnoreCase(kAppScheme)) {
                int schemeLength = kAppScheme.length() + 3;
                String schemeURI = uri.toString();
                if (schemeURI.length() > schemeLength) {
                    intentSchemeHost_ = uri.toString().substring(schemeLength);
                    isStartFromScheme_ = true;
                }
            }
        }
    }

    /**
     * Copies one asset file into the app's databases folder. It returns true on success; on an
     * IOException it shows an error dialog and returns false, and on any other exception it
     * returns false with no message.
     */
    private boolean copyDatabaseToDisk(String filename) {
        boolean result;
        try {
            String path = getApplicationInfo().dataDir + "/databases/";

            // Check folder
            File folder = new File(path);
            // The mkdirs result is ignored: an existing folder is fine, and a failure surfaces
            // later as an IOException when the output is opened.
            folder.mkdirs();

            // Local filename
            String newFilePath = path + filename;
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                inputStream = getAssets().open(filename);
                outputStream = new FileOutputStream(newFilePath);

                byte[] buffer = new byte[1024];
                int length;

                // Copies in 1024-byte chunks until read reports no more data.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }

                outputStream.flush();
            } finally {
                // Closing the output first flushes it before the input is released; an exception
                // from either close goes to the handlers below.
                if (outputStream != null) outputStream.close();
                if (inputStream != null) inputStream.close();
            }
            result = true;
        } catch (IOException e) {
            // 対処
            String strMessage = e.getMessage();
            // A message containing the no-space error code is replaced with the localized
            // not-enough-space text.
            if (strMessage != null && strMessage.indexOf("ENOSPC") != -1) {
                // 容量不足メッセージ
               strMessage = getResources().getString(R.string.msg_not_enough_space);
            }

            // The dialog cannot be cancelled and its button finishes the activity, so a failed
            // copy ends this screen once the user confirms.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(R.string.ui_error);
            builder.setMessage(strMessage);
            builder.setPositiveButton(R.string.ui_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            builder.show();
            result = false;
        } catch (Exception e) {
            // Failures other than I/O return false without telling the user.
            result = false;
        }

        return result;
    }

    /**
     * Returns the manifest versionCode, or -1 if the package lookup fails; onInitialize compares
     * it with the stored code.
     */
    public int versionCode() {
        String pkg = getPackageName();

        PackageInfo info;
        try {
            info = getPackageManager().getPackageInfo(pkg, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }

        return info.versionCode;
    }

    private AppDelegate appDelegate() {
        return (AppDelegate) getApplication();
    }

    /**
     * Entry point after the terms are accepted, reached from onInitialize or from
     * onActivityResult. isStack_ is set when a target file came with the intent, so back with an
     * empty history then finishes instead of returning to page 1.
     */
    private void startLoadManualContents() {
        scanURLScheme();
        isStack_ = false;

        String filename = getIntent().getStringExtra("FILE_NAME");
        intentFilename_ = filename;
        if (intentFilename_ != null) {
            isStack_ = true;
            // For a FILE_NAME of "p.htm#s1" the anchor becomes "s1"; the full string stays in
            // intentFilename_.
            intentAnchor_ = getAnchor(filename);
        }

        if (intentSchemeHost_ != null && !isStartFromScheme_) {
            isStack_ = true;
        }

        startPostLoadManualContents();
    }

    private void startPostLoadManualContents() {
        // The version name is seeded from the bundled resource string and replaced after a
        // contents download completes.
        appDelegate().appSetting().setContentsVersionName(getResources().getString(R.string.contents_version));
        loadContents();
    }

    /**
     * Resolves intentSchemeHost_ through SchemeManager to a page, either by page number or by file
     * name. On success it moves the pager there with the given animation flag; otherwise it only
     * flashes the seek view on the current page.
     */
    private void loadContentsFromScheme(boolean animated) {
        SchemeManager schemeManager = new SchemeManager(getApplicationContext(), appDelegate());
        SchemeValue schemeValue = schemeManager.schemeValueForHostName(intentSchemeHost_);
        PageInterface page = null;
        String anchor = null;
        if (schemeValue != null) {
            if (schemeValue.type() == SchemeValue.SchemeValueType.PageNumber) {
                page = bookManager_.pageForNumber(Integer.parseInt(schemeValue.value()));
            } else if (schemeValue.type() == SchemeValue.SchemeValueType.FileName) {
                page = bookManager_.pageForFilename(schemeValue.value());
                // indexOf > 0 means a value that starts with "#" yields no anchor; for "a.htm#b"
                // the anchor is "b", while the whole value is what pageForFilename received.
                if (schemeValue.value().indexOf("#") > 0) {
                    anchor = schemeValue.value().split("#")[1];
                }
            }
        }

        // An unresolved or missing scheme target still shows the seek view briefly, so the user
        // sees which page is current.
        if (page == null) {
            pageSeekView_.show();
            syncUI();
            pageSeekView_.startHiddenTimer();
        } else {
            bookManager_.setCurrentPage(page);
            viewPager_.setCurrentPage(bookManager_.currentPage(), anchor, animated);
        }
    }

    /**
     * Can run several times: after startup, after an update is declined, cancelled or fails with
     * contents already present, and after a download finishes. Each call builds a new BookManager
     * and repeats the view setup, but keeps the existing history manager.
     */
    private void loadContents() {
        if (historyManager_ == null) {
            historyManager_ = new PageHistoryManager();
        }
        bookManager_ = new BookManager(getApplicationContext(), appDelegate());

        setupActionBar();
        setupViews();

        relayout();

        // Applied before the intent checks, so on a fresh start intent navigation overrides it,
        // while on recreation it is the page the default branch shows.
        if (_savedPageNumber > 1) {
            bookManager_.setCurrentPage(_savedPageNumber);
        }

        // Priority order: the FILE_NAME extra, then the scheme host, then the BookManager's
        // current page. The first two are skipped on recreation.
        if (intentFilename_ != null && !_isRecreate) {
            PageInterface page = bookManager_.pageForFilename(intentFilename_);
            if (page != null) {
                bookManager_.setCurrentPage(page);
                viewPager_.setCurrentPage(bookManager_.currentPage(), intentAnchor_);
            }
        } else if (intentSchemeHost_ != null && !_isRecreate) {
            loadContentsFromScheme(false);
        } else {
            // The default path also flashes the seek view so the page position is visible.
            viewPager_.setCurrentPage(bookManager_.currentPage(), null);
            pageSeekView_.show();
            syncUI();
            pageSeekView_.startHiddenTimer();
        }

        // popup Doc
        if (!isStack_ && !isStartFromScheme_ && bookManager_.currentPage().number() == 1 && !_isRecreate) {
            // The how-to prompt appears only on a fresh, direct launch that lands on page 1, and
            // only while the setting allows it; the dialog's checkbox turns that setting off.
            if (appDelegate().appSetting().showStartDialog()) {
                showDialogWithoutWarning(kDialogIDShowHowToUse);
            }
        } else if (isStartFromScheme_ && bookManager_.currentPage().number() == 1) {
			// A scheme launch that ends on page 1 with an unknown host shows the not-supported
			// dialog, the same check onNewIntent makes.
			SchemeManager schemeManager = new SchemeManager(getApplicationContext(), appDelegate());
			SchemeValue schemeValue = schemeManager.schemeValueForHostName(intentSchemeHost_);
			if (intentSchemeHost_ != null && schemeValue == null) {
				showDialogWithoutWarning(kDialogIDNoSystem);
			}
		}

        isLoadedContents_ = true;

        // The stored count is reset before the dialog is shown, so each cleanup result is
        // announced once.
        if ((_bookmarkDeleteCount = appDelegate().appSetting().deleteBookmarkCount()) > 0) {
            appDelegate().appSetting().setDeleteBookmarkCount(0);
            showDialogWithoutWarning(kDialogDeleteNotFoundBookmark);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the BookManager and cancels any running contents download before the activity
        // goes away.
        if (bookManager_ != null) {
            bookManager_.dealloc();
            bookManager_ = null;
        }

        if (downloadManager_ != null) {
            downloadManager_.cancel();
            downloadManager_ = null;
        }

        super.onDestroy();
    }

    /**
     * Chooses the layout from the display rotation first: 0 or 180 degrees is treated as portrait,
     * and at 90 or 270 degrees the configuration orientation decides.
     */
    private void relayout() {
        Display disp = getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        disp.getSize(displaySize);
        int width = displaySize.x;

        Configuration config = getResources().getConfiguration();

        int orientation = disp.getRotation();

        if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180) {
            // repaint bottom bar
            if (bottombar_ != null) {
                bottombar_.relayout("portorait");
            }
            if (searchField_ != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) searchField_.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
            }
        } else {
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // repaint bottom bar
                if (bottombar_ != null) {
                    bottombar_.relayout("landscape");
                }
                if (searchField_ != null) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)searchField_.getLayoutParams();
                    // In landscape the search field is pushed right by two fifths of the display
                    // width using integer division: 1920 px gives (1920/5)*2 = 768, and 1000 px
                    // gives 400.
                    params.setMargins((width / 5) * 2, 0, 0, 0);
                }
            } else {
                // repaint bottom bar
                if (bottombar_ != null) {
                    bottombar_.relayout("portorait");
                }
                if (searchField_ != null) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) searchField_.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        relayout();
    }

    /**
     * Inflates the search field and voice button layout and installs it as the action bar's
     * full-size custom view in place of the title.
     */
    private void setupActionBar() {
        FrameLayout actionView = (FrameLayout) getLayoutInflater().inflate(R.layout.action_search_field, null);

        voiceButton_ = (Button) actionView.findViewById(R.id.voice_button);
        voiceButton_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speechAction();
            }
        });

        searchField_ = (AutoCompleteTextField) actionView.findViewById(R.id.text_field);
        searchField_.init(appDelegate());
        searchField_.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down of Enter is consumed, which hides the keyboard and starts the
                // search; every other key returns false and gets default handling.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        resignFirstResponder();
                        searchAction();
                        return true;
                    }
                }
                return false;
            }
        });
        searchField_.setDelegate(this);

        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(actionView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Binds the seek view, bottom bar and pager. The pager receives the BookManager built just
     * before, so loadContents must create it before calling this.
     */
    private void setupViews() {
        pageSeekView_ = (PageSeekView) findViewById(R.id.page_seek_view);
        // The seek bar is 0-based: with N pages its maximum is N-1 and progress p maps to page
        // p+1, so 120 pages give progress 0..119 for pages 1..120.
        pageSeekView_.setupViews(this, bookManager_.numberOfPages() - 1);
        pageSeekView_.seekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The pager moves only when the finger is released; while dragging,
                // onProgressChanged below updates only the displayed page.
                PageInterface page = bookManager_.pageForNumber(seekBar.getProgress() + 1);
                if (page != null) {
                    viewPager_.setCurrentPage(page, null);
                    pageSeekView_.setCurrentPage(page);
                    pageSeekView_.startHiddenTimer();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                pageSeekView_.show();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean isFromUser) {
                PageInterface page = bookManager_.pageForNumber(value + 1);
                if (page != null) {
                    pageSeekView_.setCurrentPage(page);
                }
            }
        });

        bottombar_ = (BottomBar)findViewById(R.id.bottombar);
        bottombar_.setDelegate(this);
        bottombar_.setupButtons(this);

        viewPager_ = (BookViewPager) findViewById(R.id.contents_view);
        viewPager_.setAppSetting(appDelegate().appSetting());
        viewPager_.setDelegate(this);
        viewPager_.setupViews(this, bookManager_);
    }

    /**
     * Shows the BookManager's current page in the seek view; with no current page it does nothing.
     */
    private void syncUI() {
        PageInterface page = bookManager_.currentPage();
        if (page == null) {
            return;
        }

        pageSeekView_.setCurrentPage(page);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.manual, menu);
        return true;
    }

    /**
     * Asks before adding a bookmark for the given page. A page that is already bookmarked gets a
     * toast instead, and a null page does nothing.
     */
    private void addBookmark(final PageInterface page) {
        if (page == null) {
            return;
        }

        BookmarkDatabase bookmarkDatabase = new BookmarkDatabase(getApplicationContext());
        boolean isBookmarked = page.isBookmarked(bookmarkDatabase);

        if (isBookmarked) {
            Toast.makeText(this, R.string.msg_already_exist_bookmark, Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String message = String.format(getResources().getString(R.string.msg_format_add_bookmark), page.title());
            builder.setMessage(message).setCancelable(true).setPositiveButton(R.string.ui_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The record uses id 0 and the title of bookManager_.currentPage() read when
                    // Yes is tapped, while the filename comes from the page passed in.
                    Bookmark bookmark = new Bookmark(0L, bookManager_.currentPage().title(), page.filename());
                    bookmark.insertIntoDatabase(new BookmarkDatabase(getApplicationContext()));
                }
            }).setNegativeButton(R.string.ui_no, null);
            builder.create().show();
        }
    }

    /**
     * Ignores an empty field; otherwise it hides the keyboard and opens SearchActivity with the
     * text under SEARCH_WORD.
     */
    private void searchAction() {
        if (searchField_ == null) {
            return;
        }

        String searchText = searchField_.getText().toString();
        if (searchText == null || searchText.isEmpty()) {
            return;
        }

        resignFirstResponder();
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("SEARCH_WORD", searchText);
        startActivity(intent);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Before contents load, menu items have nothing to act on, so they only reach the
        // superclass.
        if (!isLoadedContents_) {
            return super.onMenuItemSelected(featureId, item);
        }

        switch (item.getItemId()) {
            case R.id.menu_search:
                searchAction();
                break;
            case R.id.menu_add_bookmark:
                addBookmark(bookManager_.currentPage());
                break;
            case R.id.menu_bookmark:
                Intent intent = new Intent(this, BookmarkActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_howto:
                showHowTo();
                break;
            case R.id.menu_app_terms:
                Intent intent2 = new Intent(this, TermsActivity.class);
                startActivity(intent2);
                break;
            case R.id.menu_app_info:
                Intent intent3 = new Intent(this, AppInfoActivity.class);
                startActivity(intent3);
                break;
            case R.id.menu_finish:
                showDialogWithoutWarning(kDialogIDFinishApp);
                break;
        }

        // The superclass is still called after an item is handled.
        return super.onMenuItemSelected(featureId, item);
    }

    private void showHowTo() {
        // Jumps to the page whose filename is howto.htm; if the book has no such page, nothing
        // happens.
        PageInterface page = bookManager_.pageForFilename("howto.htm");
        if (page != null) {
            viewPager_.setCurrentPage(page, null);
        }
    }

    //__MARK__ -- BottomBar.Delegate --

    @Override
    public void bottomBarDidTapBackButton() {
        // Page numbers from the pager are 1-based; on page 1 the user gets a toast and the finish
        // prompt instead of a step back.
        if (viewPager_.currentPage() == 1) {
            // top page
            Toast.makeText(this, R.string.msg_top_page, Toast.LENGTH_SHORT).show();
            showDialogWithoutWarning(kDialogIDFinishApp);
            return;
        }

        // goback by viewpager
        willPushHIstoryScrollY_ = 0.0f;
        // The scroll offset was set to 0 just above, so the history entry for the page being left
        // records no scroll position for button navigation.
        viewPager_.goBack();
    }

    @Override
    public void bottomBarDidTapForwardButton() {
        // The last page number equals numberOfPages; there the user gets a toast and the finish
        // prompt.
        if (viewPager_.currentPage() == bookManager_.numberOfPages()) {
            // last page
            Toast.makeText(this, R.string.msg_last_page, Toast.LENGTH_SHORT).show();
            showDialogWithoutWarning(kDialogIDFinishApp);
            return;
        }

        // goforward by viewpager
        willPushHIstoryScrollY_ = 0.0f;
        // The same 0 scroll reset applies before stepping forward.
        viewPager_.goForward();
    }

    @Override
    public void bottomBarDidTapChangeSizeButton() {
        int newZoomValue;

        // Cycles 50 → 75 → 100 → 125 → 150 → 50. Any other stored value, such as 90 from a pinch
        // zoom, falls to the default and becomes 100.
        switch(appDelegate().appSetting().textZoom()) {
            case 50:
                newZoomValue = 75;
                break;
            case 75:
                newZoomValue = 100;
                break;
            case 100:
                newZoomValue = 125;
                break;
            case 125:
                newZoomValue = 150;
                break;
            case 150:
                newZoomValue = 50;
                break;
            default:
                newZoomValue = 100;
                break;
        }

        // The pager is updated before the setting is saved; onResume later reapplies the same
        // saved value.
        viewPager_.setTextZoom(newZoomValue);
        appDelegate().appSetting().setTextZoom(newZoomValue);
    }

    @Override
    public void bottomBarDidTapContentsButton() {
        Intent intent = new Intent(this, MenuActivity.class);
        // Request code 0 has no case in onActivityResult, so the menu screen's result only reaches
        // the superclass.
        startActivityForResult(intent, 0);
    }

    @Override
    public void bottomBarDidTapIndexButton() {
        Intent intent = new Intent(this, IndexActivity.class);
        startActivity(intent);
    }

    private void speechAction() {
        try {
            // These literal strings equal the platform RecognizerIntent action, language-model,
            // free-form and prompt constants. Any failure to start, for example when no recognizer
            // is installed, is ignored silently.
            Intent speechIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
            speechIntent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
            speechIntent.putExtra("android.speech.extra.PROMPT", getResources().getString(R.string.msg_please_speech_search_word));
            startActivityForResult(speechIntent, kSpeechRecognitionCode);
        } catch (Exception e) {
        }
    }

    // __MARK__ -- BookViewPager.Delegate --

    @Override
    public void contentsViewPagerDidChangeTextZoomForPinchAction(BookViewPager pager, int zoom) {
        // Saves the pinch zoom, so the zoom button cycle continues from that value, or from 100 if
        // the value is not in the cycle.
        appDelegate().appSetting().setTextZoom(zoom);
    }

    @Override
    public void contentsViewPagerWillChangePage(BookViewPager pager, int pageNumber) {
        // Pushes a history entry for the page being left before switching the BookManager to the
        // new page; a move to the same page number adds nothing.
        PageInterface page = bookManager_.pageForNumber(pageNumber);
        if (page == null) {
            return;
        }

        // system history
        if (pageNumber != bookManager_.currentPage().number()) {
            // The entry's URL is the page being left, flagged as not an internal link, so back
            // reloads that page and then scrolls to the stored offset.
            PageHistory history = new PageHistory(bookManager_.currentPage().url(), willPushHIstoryScrollY_, false);
            historyManager_.pushHistory(history);
            willPushHIstoryScrollY_ = 0.0f;
            bookManager_.setCurrentPage(page);
        }
    }

    @Override
    public void contentsViewPagerDidChangePage(BookViewPager pager, int pageNumber) {
        PageInterface page = bookManager_.pageForNumber(pageNumber);
        if (page == null) {
            return;
        }

        // Updates the seek view after each completed page change and starts its hide timer.
        pageSeekView_.setCurrentPage(page);
        pageSeekView_.show();
        pageSeekView_.startHiddenTimer();
    }

    @Override
    public void contentsViewPagerDidTapImage(BookViewPager pager, String urlPath) {
        // If the suffix path is not right, no image zoom.
        String dirPath = NSStringUtility.stringByDeletingLastPathComponent(urlPath);
        // Drops the last path component of the tapped image URL and opens the viewer only when the
        // remaining directory ends with the allowed suffix.
        if (!dirPath.endsWith(kAllowImageZoomSuffixPath)) {
            return;
        }

        // Finally, show zoomed image.
        Intent intent = new Intent(this, ImageViewerActivity.class);
        intent.putExtra("IMAGE_URL", urlPath);
        startActivity(intent);
    }

    /**
     * Clears focus and hides the soft keyboard through the field's window token; both are needed
     * because clearing focus alone does not hide the keyboard.
     */
    public void resignFirstResponder() {
        searchField_.clearFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField_.getWindowToken(), 0);
    }

    public void becomeFirstResponder() {
        searchField_.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchField_, 0);
    }

    @Override
    public void autoCompleteTextFieldDidClickListItem(AutoCompleteTextField textField, String selectedTitle) {
        // A chosen suggestion starts a search at once, unlike a picked speech result, which only
        // fills the field.
        resignFirstResponder();

        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("SEARCH_WORD", selectedTitle);
        startActivity(intent);
    }

    /**
     * Returns the text after the first '#', or null. "p.htm#sec2" gives "sec2", "#x" gives null
     * because the index must be above 0, and "p.htm#" gives an empty string.
     */
    private String getAnchor(String urlUri) {
        if (urlUri == null) {
            return null;
        }

        String anchor = null;
        int index = urlUri.indexOf('#');
        if (index > 0) {
            anchor = urlUri.substring(index + 1, urlUri.length());
        }

        return anchor;
    }

    /**
     * Set when the activity was launched to open a specific file. When the history is empty, back
     * then finishes the activity instead of returning to page 1.
     */
    private boolean isStack_;

    @Override
    public void onBackPressed() {
        // On page 1, back always asks whether to finish, even if history remains.
        if (bookManager_.currentPage().number() == 1) {
            showDialogWithoutWarning(kDialogIDFinishApp);
            return;
        }

        if (historyManager_.canGoBack()) {
            PageHistory history = historyManager_.popHistry();
            PageInterface page = bookManager_.pageForFilename(history.url());
            if (page != null) {
                // An internal-link entry belongs to the document already shown, so only the scroll
                // changes. Stored offsets are unscaled: y = 300 at scale 2.0 scrolls to 600.
                if (history.isInternalLink()) {
                    viewPager_.currentView().scrollToUsingJs(0, (int) (history.y() * viewPager_.currentView().getScale()));
                } else {
                    bookManager_.setCurrentPage(page);
                    viewPager_.setCurrentPage(page, history.y());
                }
            } else {
                // A history URL that no longer maps to a page falls back to page 1.
                viewPager_.setCurrentPage(bookManager_.pageForNumber(1), null);
            }
            return;
        }

        // With no history left, back finishes a stacked launch and otherwise returns to page 1.
        if (isStack_) {
            finish();
        } else {
            viewPager_.setCurrentPage(bookManager_.pageForNumber(1), null);
        }
    }

    /**
     * Strips any fragment and then takes the last path component, so "dir/p.htm#a" and "dir/p.htm"
     * give the same id.
     */
    private String getContentsId(String uriString) {
        int index = uriString.indexOf('#');
        if (index > 0) {
            String idStr = uriString.substring(0, index);
            return NSStringUtility.lastPathComponent(idStr);
        } else {
            return NSStringUtility.lastPathComponent(uriString);
        }
    }

    @Override
    public void contentsViewPagerDidFinishLoadInternalLink(BookViewPager pager, PageView view, String urlString, PointF scrollPoint) {
        // If the top entry is an internal link into the same document that just loaded, it is
        // popped before the new one is pushed, so a run of anchor jumps within one page leaves a
        // single entry on top.
        if (!historyManager_.isEmpty()) {
            PageHistory _history = historyManager_.peekHistory();
            if (_history.isInternalLink()) {
                String loadedID = getContentsId(view.getUrl());
                String historyID = getContentsId(_history.url());
                if (loadedID.equalsIgnoreCase(historyID)) {
                    // pop before last history
                    historyManager_.popHistry();
                }
            }
        }

        if (scrollPoint == null) {
            scrollPoint = new PointF();
        }

        // The scroll is divided by the view scale so the stored value does not depend on zoom: 600
        // at scale 2.0 stores 300, which onBackPressed multiplies back. A null scroll point is
        // stored as 0.
        PageHistory history = new PageHistory(view.getUrl(), scrollPoint.y / view.getScale(), true);
        historyManager_.pushHistory(history);
    }

    @Override
    public boolean contentsViewPagerShouldStartLoadWithRequest(BookViewPager pager, PageView view, String urlString) {
        // Adds navigation side effects by URL scheme and returns false on every path.
        Uri uri = Uri.parse(urlString);

        if (uri != null) {
            String scheme = uri.getScheme();

            // File links are matched by their last path component only, and any anchor is
            // forwarded to the pager.
            if (scheme.equalsIgnoreCase("file")) {
                String fileanme = NSStringUtility.lastPathComponent(urlString);

                PageInterface page = bookManager_.pageForFilename(fileanme);
                if (page != null) {
                    // The current scroll is saved unscaled before the move, so the history entry
                    // pushed in contentsViewPagerWillChangePage remembers the position on the page
                    // being left, e.g. scrollY 800 at scale 2.0 stores 400.
                    willPushHIstoryScrollY_ = (view.getScrollY() / view.getScale());
                    viewPager_.setCurrentPage(page, getAnchor(urlString));
                }
            } else if (scheme.equalsIgnoreCase("intent-filter")) {
                // Links with the custom intent-filter scheme are handed to IntentManager, which
                // starts an activity from the URL.
                IntentManager.startActivityWithUrlString(urlString, this);
            } else {
                try {
                    Intent webIntent;
                    // tel links open the dialer without placing a call; any other scheme goes to
                    // ACTION_VIEW. An exception from startActivity, such as when no app handles
                    // the link, is ignored.
                    if (scheme.equalsIgnoreCase("tel")) {
                        webIntent = new Intent(Intent.ACTION_DIAL, uri);
                    } else {
                        webIntent = new Intent(Intent.ACTION_VIEW, uri);
                    }

                    startActivity(webIntent);
                } catch (Exception e) {
                }
            }
        }

        return false;
    }

    // __MARK__ -- Dialog --

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the managed dialogs. The Activity calls this only the first time an id is shown
        // and reuses the dialog after that, so text formatted here, such as the bookmark count or
        // contents size, reflects the values at first creation.
        switch (id) {
            // Cannot be cancelled; its only button finishes the activity, which ends the launch on
            // unsupported models.
            case kDialogIDLaunchRestrictions:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.msg_not_match_model).setCancelable(false)
                    .setPositiveButton(R.string.msg_finish, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            finish();
                        }
                    });

                return builder.create();
            case kDialogIDFinishApp:
                builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.msg_ask_finish_app);

                builder.setPositiveButton(R.string.ui_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishApp();
                    }
                });

                builder.setNegativeButton(R.string.ui_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                return builder.create();
			case kDialogDeleteNotFoundBookmark:
				builder = new AlertDialog.Builder(this);
				// The message includes _bookmarkDeleteCount, which must be set before showDialog
				// is called.
				builder.setMessage(String.format(getString(R.string.msg_delete_bookmark_format), _bookmarkDeleteCount));
				builder.setPositiveButton(R.string.ui_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dismissDialog(kDialogDeleteNotFoundBookmark);
					}
				});
				return builder.create();
			case kDialogIDMayNotUseMultiWindow:
				builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.msg_may_not_use_multi_window).setCancelable(true)
						.setPositiveButton(R.string.ui_ok, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
							}
						});

				return builder.create();
			case kDialogIDShowHowToUse:
                final AppSetting setting = appDelegate().appSetting();
                // The checkbox means "don't show again", so its state is the inverse of
                // showStartDialog.
                final boolean[] items = { ! setting.showStartDialog() };

                final String[] labels = {
                        getResources().getString(R.string.msg_not_show_howto_dialog)
                };

                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.msg_show_howto);
                builder.setMultiChoiceItems(
                        labels,
                        items,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // The setting is written as soon as the box is toggled, so it
                                // applies whether the user then answers Yes or No.
                                items[which] = isChecked;
                                if (which == 0) {
                                    setting.setShowStartDialog(isChecked == false);
                                }
                            }
                        }
                );

                builder.setTitle(R.string.msg_show_howto);

                builder.setPositiveButton(R.string.ui_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showHowTo();
                    }
                });

                builder.setNegativeButton(R.string.ui_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                return builder.create();
            case kDialogIDAskUpdateContents:
                // Without a checked version there is nothing to describe; returning null means
                // showDialog shows no dialog.
                if (checkedContentsVersion_ == null) {
                    return null;
                }

                builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle(R.string.msg_ask_update_contents_title);
                // The message includes the update's contentsSize from the version reported by the
                // update check.
                builder.setMessage(String.format(getResources().getString(R.string.msg_ask_update_contents), checkedContentsVersion_.contentsSize()));

                builder.setPositiveButton(R.string.ui_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Yes starts the download with this activity as delegate and then opens
                        // the progress dialog that the download callbacks update.
                        downloadManager_ = new ContentsDownloadManager(appDelegate(), checkedContentsVersion_.url());
                        downloadManager_.setDelegate(MainActivity.this);
                        downloadManager_.startUpdate();

                        showProgressDialog();
                    }
                });

                // No, like a cancelled or failed update, uses the shared fallback: load the
                // installed contents if any exist, otherwise show an error whose button finishes
                // the app.
                builder.setNegativeButton(R.string.ui_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // contents not found, lancher finish
                        if (appDelegate().contentsVersion().isInitialized()) {
                            loadContents();
                        } else {
                            showErrorMessageDialog(getResources().getString(R.string.ui_error), getResources().getString(R.string.msg_contents_notfound_warning), new NSSelector() {
                                @Override
                                public void invoke() {
                                    finishApp();
                                }
                            });
                        }
                    }
                });

                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialig, int keyCode, KeyEvent keyEvent) {
                        // Back on this non-cancellable dialog is treated like No. Returning false
                        // still lets default key handling run after that.
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialig.dismiss();

                                // contents not found, lancher finish
                                if (appDelegate().contentsVersion().isInitialized()) {
                                    loadContents();
                                } else {
                                    showErrorMessageDialog(getResources().getString(R.string.ui_error), getResources().getString(R.string.msg_contents_notfound_warning), new NSSelector() {
                                        @Override
                                        public void invoke() {
                                            finishApp();
                                        }
                                    });
                                }
                            }
                        }

                        return false;
                    }
                });
                return builder.create();
            case kDialogIDNoSystem:
				builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.msg_not_match_system_model).setCancelable(false)
						.setPositiveButton(R.string.ui_ok, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
							}
						});

				return builder.create();
        }

        return super.onCreateDialog(id);
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the terms screen result and the speech recognizer result; every result code is
        // then passed to the superclass.
        switch (requestCode) {
            case kTermsAndConditionsActivityRequestCode:
                // Agreement is saved and contents load; declining or leaving the terms screen
                // finishes this activity.
                if (resultCode == RESULT_OK) {
                    // terms agree
                    appDelegate().appSetting().setAgreeTearmAndConditions(true);
                    startLoadManualContents();
                } else {
                    finish();
                }
                break;

            case kSpeechRecognitionCode:
                // Only a successful recognition with at least one candidate opens the choice
                // dialog.
                if (resultCode == RESULT_OK) {
                    ArrayList<String> candidates = data.getStringArrayListExtra("android.speech.extra.RESULTS");

                    if (candidates != null && !candidates.isEmpty()) {
                        showContentsSelectDialog(candidates);
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lists the recognized words in a dialog; picking one fills the search field but does not
     * start a search.
     */
    private void showContentsSelectDialog(final ArrayList<String> words) {
        final AlertDialog dialog;

        final ListView listView = new ListView(this);
        // An empty StateListDrawable as selector means list rows show no press highlight.
        final StateListDrawable clearSelector = new StateListDrawable();
        listView.setSelector(clearSelector);

        BaseAdapter adapter = new BaseAdapter() {
            private LayoutInflater layoutInflater_ = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Recycles convertView and inflates a row only when none is supplied.
                if (convertView == null) {
                    convertView = layoutInflater_.inflate(R.layout.autocomplete_list_item, null);
                }

                String word = (String) getItem(position);

                TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
                textView.setText(word);

                return convertView;
            }

            @Override
            public Object getItem(int position) {
                return words.get(position);
            }

            @Override
            public int getCount() {
                return words.size();
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        };

        // The positive button is labelled cancel and has no listener, so it only closes the
        // dialog.
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.msg_please_select)
                .setPositiveButton(R.string.ui_cancel, null)  //キャンセルボタン追加
                .setView(listView)
                .create();

        listView.setAdapter(adapter);
        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dialog is assigned before this listener can run, so the final reference is set
                // when a row is tapped.
                dialog.dismiss();
                searchField_.setText(words.get(position));
            }
        });

        dialog.show();
    }

    // __MARK__ -- UpdateCheckManager.Delegate --

    @Override
    public void updateCheckManagerFoundUpdate(ContentsVersion contentsVersion) {
        // The version is stored before the UI work is posted, because the update dialog reads it
        // when it is created.
        setCheckedContentsVersion(contentsVersion);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dismissIndicator();
                } catch (Exception e) {
                }
                showDialogWithoutWarning(kDialogIDAskUpdateContents);
            }
        });
    }

    private void setCheckedContentsVersion(ContentsVersion contentsVersion) {
        checkedContentsVersion_ = contentsVersion;
    }

    @Override
    public void updateCheckManagerNotFoundUpdate() {
        // No update: the indicator is removed and the installed contents load.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dismissIndicator();
                } catch (Exception e) {
                }
                loadContents();
            }
        });
    }

    @Override
    public void updateCheckManagerDidFailedWithError(final NSError error) {
        // The error details are not shown; the shared fallback decides between loading existing
        // contents and finishing the app.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dismissIndicator();
                } catch (Exception e) {
                }

                if (appDelegate().contentsVersion().isInitialized()) {
                    loadContents();
                } else {
                    showErrorMessageDialog(getResources().getString(R.string.ui_error), getResources().getString(R.string.msg_contents_notfound_warning), new NSSelector() {
                        @Override
                        public void invoke() {
                            finishApp();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void contentsDownloadManagerChangeDownloadProgress(ContentsDownloadManager manager, final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Download and decompression both report into the same 0-100 bar set up in
                // showProgressDialog.
                progressDialog_.setProgress(progress);
            }
        });
    }

    /**
     * Completing the download needs no UI work; the contents are used once decompression finishes.
     */
    @Override
    public void contentsDownloadManagerDidFinishDownloadContents(ContentsDownloadManager manager) {
    }

    @Override
    public void contentsDownloadManagerChangeDecompressProgress(ContentsDownloadManager manager, final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog_.setProgress(progress);
            }
        });
    }

    @Override
    public void contentsDownloadManagerDidFinishDecompressContents(ContentsDownloadManager manager) {
        // The new version is saved on the callback's thread before the UI work is posted.
        checkedContentsVersion_.saveToSetting(getApplicationContext());
        appDelegate().appSetting().setContentsVersionName(checkedContentsVersion_.versionName());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // clear cache
                WebView tempWebView = new WebView(MainActivity.this);
                // A throwaway WebView is used to call clearCache(true), which clears the app's
                // shared WebView cache including disk files, so pages from the old contents are
                // not served.
                tempWebView.clearCache(true);

                progressDialog_.setProgress(100);

                // Reset before loadContents so it does not show a stale count; the recount below
                // checks bookmarks against the new contents.
                appDelegate().appSetting().setDeleteBookmarkCount(0);

                loadContents();

				// A separate database instance is opened and closed just for the recount of
				// bookmarks whose pages are gone.
				BookmarkDatabase bookmarkDatabase = new BookmarkDatabase(getApplicationContext());
				_bookmarkDeleteCount = bookmarkDatabase.deleteNotFoundBookmark(appDelegate());
				bookmarkDatabase.close();

                if (_bookmarkDeleteCount > 0) {
                    showDialogWithoutWarning(kDialogDeleteNotFoundBookmark);
                }

                try {
                    progressDialog_.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void contentsDownloadManagerDidFailedWithError(ContentsDownloadManager manager, final NSError error) {
        // Dismisses the progress dialog, printing any dismissal failure, and then shows the
        // download error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDialog_.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                showErrorMessage(error);
            }
        });
    }

    /**
     * The progress dialog runs from 0 to 100 and cannot be cancelled by back or an outside touch;
     * its single button is the only way out.
     */
    private void showProgressDialog() {
        progressDialog_ = new ProgressDialog(MainActivity.this);
        progressDialog_.setTitle(R.string.ui_download_title);
        progressDialog_.setMessage(getResources().getString(R.string.msg_download));
        progressDialog_.setIndeterminate(false);
        progressDialog_.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog_.setMax(100);
        progressDialog_.setCancelable(false);
        // Cancelling stops the download and uses the shared fallback of existing contents or a
        // finishing error.
        progressDialog_.setButton(getResources().getString(R.string.ui_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadManager_.cancel();

                if (appDelegate().contentsVersion().isInitialized()) {
                    loadContents();
                } else {
                    showErrorMessageDialog(getResources().getString(R.string.ui_error), getResources().getString(R.string.msg_contents_notfound_warning), new NSSelector() {
                        @Override
                        public void invoke() {
                            finishApp();
                        }
                    });
                }
            }
        });

        progressDialog_.show();
    }

    /**
     * Shows a modal error with one button. The optional selector runs when that button is pressed;
     * a null selector only closes the dialog.
     */
    private void showErrorMessageDialog(String title, String message, final NSSelector selector) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.ui_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (selector != null) {
                    selector.invoke();
                }
            }
        });

        builder.show();
    }

    /**
     * Returns the message of the exception stored in the error's userInfo, or null when there is
     * none.
     */
    private String getDescriptionForError(NSError error) {
        HashMap<String, Object> userInfo = error.userInfo();
        if (userInfo != null) {
            Exception exception = (Exception)userInfo.get(NSError.kUserInfoKeyExeption);
            if (exception != null) {
                String message = exception.getMessage();
                // The exact-class comparison matches only IOException itself, not subclasses such
                // as FileNotFoundException, so only a plain IOException has its no-space message
                // replaced.
                if (exception.getClass().equals(IOException.class)) {
                    if (message != null && message.indexOf("ENOSPC") != -1) {
                        message = getResources().getString(R.string.msg_not_enough_space);
                    }
                }

                return message;
            }
        }

        return null;
    }

    /**
     * Builds an error message from the error domain and shows it with the shared fallback as the
     * button action; a null error does nothing.
     */
    private void showErrorMessage(final NSError error) {
        if (error == null) {
            return;
        }

        // Runs when the error dialog's button is pressed: reload existing contents, or show a
        // second error that finishes the app.
        NSSelector selector = new NSSelector() {
            @Override
            public void invoke() {
                if (appDelegate().contentsVersion().isInitialized()) {
                    loadContents();
                } else {
                    showErrorMessageDialog(getResources().getString(R.string.ui_error),
                                           getResources().getString(R.string.msg_contents_notfound_warning),
                                           new NSSelector() {
                                                @Override
                                                public void invoke() {
                                                    finishApp();
                                                }
                                           });
                }
            }
        };

        String error_title = getResources().getString(R.string.ui_error);

        String domain = error.domain();

        // Domain names are compared ignoring case; a domain that matches neither manager only
        // writes a log line.
        if (domain.equalsIgnoreCase(UpdateCheckOperation.kErrorDomain)) {
            int code = error.code();
            String message = getResources().getString(R.string.msg_failed_get_json);

            String exceptionDescription = getDescriptionForError(error);
            if (exceptionDescription != null) {
                // The exception text follows the base message after a blank line, e.g. "download
                // failed" followed by the no-space text.
                message = String.format("%s\n\n%s", message, exceptionDescription);
            }

            // Only the listed codes show a dialog; any other code in this domain shows nothing and
            // so never runs the fallback.
            switch (code) {
                case UpdateCheckOperation.kErrorCodeContentsGetError:
                    showErrorMessageDialog(error_title, message, selector);
                    break;
                case UpdateCheckOperation.kErrorCodeJsonBuildError:
                    showErrorMessageDialog(error_title, message, selector);
                    break;
                case UpdateCheckOperation.kErrorCodeDeviceNotMatch:
                    showErrorMessageDialog(error_title, message, selector);
                    break;
            }
        } else if (domain.equalsIgnoreCase(ContentsDownloadManager.kErrorDomain)) {
            int code = error.code();
            String message = getResources().getString(R.string.msg_failed_download);

            String exceptionDescription = getDescriptionForError(error);
            if (exceptionDescription != null) {
                message = String.format("%s\n\n%s", message, exceptionDescription);
            }

            switch (code) {
                case ContentsDownloadManager.kErrorCodeFailedDownload:
                    showErrorMessageDialog(error_title, message, selector);
                    break;
                case ContentsDownloadManager.kErrorCodeFailedUnZip:
                    showErrorMessageDialog(error_title, message, selector);
                    break;
                case ContentsDownloadManager.kErrorCodeCopyToContents:
                    showErrorMessageDialog(error_title, message, selector);
                    break;
            }
        } else {
            // NOT_REACHED
            Log.i(TAG, "NOT_REACHED");
        }
    }

    /**
     * Any exception thrown by showDialog is ignored, so callers can request a dialog at any point
     * without a try block.
     */
    private void showDialogWithoutWarning(int id) {
        try {
            showDialog(id, null);
        } catch (Exception e) {
        }
    }

    /**
     * Static nested fragment so the framework can re-create it after recreation; it shows a
     * non-cancellable spinner with the version-check message.
     */
    public static class IndicatorDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getResources().getString(R.string.msg_checking_version));
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);

            return dialog;
        }
    }

    /**
     * _indicator prevents a second indicator while one is showing; it is added under the
     * "indicator" tag.
     */
    private void showIndicator() {
        if (_indicator != null) {
            return;
        }

        _indicator = new IndicatorDialogFragment();
        _indicator.show(getFragmentManager(), "indicator");
    }

    /**
     * Clears the reference after dismissing, so showIndicator can add a new one later.
     */
    private void dismissIndicator() {
        if (_indicator == null) {
            return;
        }

        _indicator.dismiss();
        _indicator = null;
    }

    /**
     * long press back key
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Up to Android M a long back press comes through here; from N onward onKeyDown's timer
        // handles it instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog(kDialogIDFinishApp);
            return true;
        }

        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * NSTimer is given this method's name as a string, so it must stay public with this signature
     * for the timer to reach it.
     */
    public void onBackKeyLongPress(Object sender) {
        showDialog(kDialogIDFinishApp);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing back before the timer fires cancels it, so a short press behaves as a normal
        // back press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (_longPressTimer != null) {
                _longPressTimer.invalidate();
                _longPressTimer = null;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press (repeat count 0) starts a 0.4-second timer, which shows the finish
        // prompt if back is still held by then.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            _longPressTimer = NSTimer.scheduledTimerWithTimeInterval(MainActivity.this, 0.4f, MainActivity.this, "onBackKeyLongPress", null, false);
        }

        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		super.onMultiWindowModeChanged(isInMultiWindowMode);

		// Entering split-screen shows a centered short toast; leaving it does nothing.
		if (isInMultiWindowMode) {
			Toast toast = Toast.makeText(getApplicationContext(), "アプリは分割画面では動作しないことがあります。", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
