/*
 * Shows the app's name, creator and installed version, with a button that opens this package's
 * store page, and lays the views out again whenever the window shape changes. It also acts as
 * delegate for update checks and content downloads. A found update is stored and offered in a
 * dialog, and accepting it starts a ContentsDownloadManager behind a progress dialog. When
 * decompression finishes, the new version is saved, bookmarks are cleaned up and the app restarts.
 * Manager callbacks move to the UI thread before touching dialogs. Holding Back asks whether to
 * quit, through onKeyLongPress before Android N and through a timer started in onKeyDown from N
 * on.
 */
package jp.co.draratro.mc.so51c.manual;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;

import jp.co.draratro.mc.so51c.manual.cocoa.NSError;
import jp.co.draratro.mc.so51c.manual.cocoa.NSSelector;
import jp.co.draratro.mc.so51c.manual.cocoa.NSTimer;
import jp.co.draratro.mc.so51c.manual.manager.BookmarkDatabase;
import jp.co.draratro.mc.so51c.manual.manager.ContentsDownloadManager;
import jp.co.draratro.mc.so51c.manual.manager.UpdateCheckManager;
import jp.co.draratro.mc.so51c.manual.model.ContentsVersion;
import jp.co.draratro.mc.so51c.manual.operation.UpdateCheckOperation;

public class AppInfoActivity extends BaseActivity implements
        UpdateCheckManager.Delegate, ContentsDownloadManager.Delegate {
    private static final String TAG = AppInfoActivity.class.toString();

    /**
     * IDs for the managed dialogs built in onCreateDialog and opened with showDialog; the two
     * public ones can also be referenced from other classes.
     */
    private static final int kDialogIDLatestVersion = 1000;

    private static final int kDialogIDFinishApp = 1001;



    public static final int kDialogIDAskUpdateContents = 10001;

    public static final int kDialogIDIndicater = 10002;



    private LinearLayout root_;

    private View space1_;

    private View space2_;

    private RelativeLayout content_;

    private ImageView appIcon_;

    private RelativeLayout infoFrame_;

    private ScrollView scrollView_;

    private TextView appNameTitle_;

    private TextView appName_;

    private TextView appCreatorTitle_;

    private TextView appCreator_;

    private TextView versionTitle_;

    private TextView versionLable_;

    private Button checkNewVersionButton_;

    private UpdateCheckManager updateCheckManager_;


    /**
     * Version found by the last update check; it feeds the ask-to-update dialog, the download URL
     * and the settings written after decompression.
     */
    private ContentsVersion checkedContentsVersion_;


    /**
     * Created anew by showProgressDialog; the progress and finish callbacks dereference it, so
     * they rely on showProgressDialog having run first.
     */
    private ProgressDialog progressDialog_;

    /**
     * Set when a download starts; onDestroy cancels and clears it, and the progress dialog's
     * Cancel button calls cancel on it.
     */
    private ContentsDownloadManager downloadManager_;

    /**
     * Casts the running Application, so the app must run with AppDelegate as its Application class
     * or this throws ClassCastException.
     */
    private AppDelegate appDelegate() {
        return ((AppDelegate)getApplication());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_info);
        setupActionBar();

        root_ = ((LinearLayout) findViewById(R.id.root));
        space1_ = findViewById(R.id.space1);
        space2_ = findViewById(R.id.space2);
        content_ = (RelativeLayout) findViewById(R.id.content);
        appIcon_ = (ImageView) findViewById(R.id.app_icon);
        infoFrame_ = (RelativeLayout) findViewById(R.id.info_frame);
        scrollView_ = (ScrollView)findViewById(R.id.info_frame_scroll);
        appNameTitle_ = ((TextView)findViewById(R.id.app_name_title));
        appName_ = ((TextView)findViewById(R.id.app_name));
        appCreatorTitle_ = ((TextView)findViewById(R.id.app_creator_title));
        appCreator_ = ((TextView)findViewById(R.id.app_creator));
        versionTitle_ = ((TextView)findViewById(R.id.version_title));

        PackageInfo packageInfo;
        try {
            // Reads this package's own versionName and shows it as the installed version.
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionLable_ = (TextView) findViewById(R.id.version);
            String versionName = packageInfo.versionName;
            appDelegate().appSetting().contentsVersionName();
            versionLable_.setText(versionName);

        }
        catch (PackageManager.NameNotFoundException e){ }

        checkNewVersionButton_ = ((Button)findViewById(R.id.check_new_version_button));

        // The button is forced visible whatever the layout declares.
        checkNewVersionButton_.setVisibility(View.VISIBLE);

        checkNewVersionButton_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the store listing for this package through a market: URI with ACTION_VIEW.
                Uri uri = Uri.parse("market://details?id="+getPackageName());
                Intent  intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // Runs last because relayout dereferences every view field looked up above.
        relayout();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the download and dismissing the progress dialog here keeps the manager and a
        // shown dialog from outliving the activity.
        if(downloadManager_!=null)
        {
            downloadManager_.cancel();
            downloadManager_=null;
        }
        if(progressDialog_!=null)
        {
            progressDialog_.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The activity stays alive through this change, so layout params are recomputed here and
        // on multi-window changes.
        relayout();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        relayout();
    }

    /**
     * Builds fresh layout params for every view on each call, so rules added for one orientation
     * never linger after a switch. The text items form a vertical chain, each below the previous
     * one. A title and its value are separated by line spacing, and consecutive pairs by section
     * spacing, with the update button at the end.
     */
    private void relayout() {

        // Current display size in pixels; width <= height is treated as portrait below.
        Display display = getWindowManager().getDefaultDisplay();
        Point displayPoint = new Point();
        display.getSize(displayPoint);
        int width = displayPoint.x;
        int height = displayPoint.y;

        RelativeLayout.LayoutParams appIconLayoutParams = new RelativeLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.app_info_icon_size),
                getResources().getDimensionPixelSize(R.dimen.app_info_icon_size));
        FrameLayout.LayoutParams infoFrameLayoutParams = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams scrollViewLayoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams appNameTitleLayoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams appNameLayoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams appCreatorTitleLayoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams appCreatorLayoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams versionTitleLayoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams versionLayoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams checkNewVersionButtonLayoutParams = null;


        appNameLayoutParams.addRule(RelativeLayout.BELOW, R.id.app_name_title);
        appNameLayoutParams.setMargins(
                0,
                getResources().getDimensionPixelSize(R.dimen.app_info_line_space),
                0,
                0);
        appCreatorTitleLayoutParams.addRule(RelativeLayout.BELOW, R.id.app_name);
        appCreatorTitleLayoutParams.setMargins(
                0,
                getResources().getDimensionPixelSize(R.dimen.app_info_section_space),
                0,
                0);
        appCreatorLayoutParams.addRule(RelativeLayout.BELOW, R.id.app_creator_title);
        appCreatorLayoutParams.setMargins(
                0,
                getResources().getDimensionPixelSize(R.dimen.app_info_line_space),
                0,
                0);
        versionTitleLayoutParams.addRule(RelativeLayout.BELOW, R.id.app_creator);
        versionTitleLayoutParams.setMargins(
                0,
                getResources().getDimensionPixelSize(R.dimen.app_info_section_space),
                0,
                0);
        versionLayoutParams.addRule(RelativeLayout.BELOW, R.id.version_title);
        versionLayoutParams.setMargins(
                0,
                getResources().getDimensionPixelSize(R.dimen.app_info_line_space),
                0,
                0);

        // Params for the button are built only when the view was found.
        if(checkNewVersionButton_!=null) {
            checkNewVersionButtonLayoutParams = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            checkNewVersionButtonLayoutParams.addRule(RelativeLayout.BELOW, R.id.version);
            checkNewVersionButtonLayoutParams.setMargins(
                    0,
                    getResources().getDimensionPixelSize(R.dimen.app_info_section_space),
                    0,
                    0);
        }

        LinearLayout.LayoutParams space1LayoutParams;
        LinearLayout.LayoutParams space2LayoutParams;
        LinearLayout.LayoutParams contentLayoutParams;

        // Portrait or multi-window: the root runs horizontally, and the weights 7.5, 85 and 7.5
        // add up to 100. With all three widths at 0, the content takes 85% of the root's width: a
        // 1080-pixel root gives 918 pixels of content and 81 on each side. Icon, scroll view and
        // every text are centred horizontally, with the scroll view under the icon.
        if (isInMultiWindowMode() || width <= height) {
            root_.setOrientation(LinearLayout.HORIZONTAL);

            space1LayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            space2LayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            contentLayoutParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            space1LayoutParams.weight = 7.5f;
            space2LayoutParams.weight = 7.5f;
            contentLayoutParams.weight = 85.0f;
            contentLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            appIconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            scrollViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.app_icon);
            scrollViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            scrollViewLayoutParams.setMargins(
                    0,
                    getResources().getDimensionPixelSize(R.dimen.info_frame_margin_portrait),
                    0,
                    0);
            appNameTitleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            appNameLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            appCreatorTitleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            appCreatorLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            versionTitleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            versionLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            if(checkNewVersionButtonLayoutParams!=null)
            {
                checkNewVersionButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }
        }
        else
        {
            // Landscape in a full window: icon left of the info, centred vertically
            root_.setOrientation(LinearLayout.VERTICAL);

            // Same weights along the height instead: the spacers take 7.5% above and below, and
            // the content gets 85% of the height at a fixed width from app_info_landscape_width.
            // The texts get no centring rule in this branch.
            space1LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            space2LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            contentLayoutParams = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.app_info_landscape_width),
                    0);
            space1LayoutParams.weight = 7.5f;
            space2LayoutParams.weight = 7.5f;
            contentLayoutParams.weight = 85.0f;
            contentLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            appIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            scrollViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.app_icon);
            scrollViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            scrollViewLayoutParams.setMargins(
                    getResources().getDimensionPixelSize(R.dimen.info_frame_margin_landscape),
                    0,
                    0,
                    0);
        }

        // Applying new params to every view replaces whatever rules the previous call set.
        space1_.setLayoutParams(space1LayoutParams);
        space2_.setLayoutParams(space2LayoutParams);
        content_.setLayoutParams(contentLayoutParams);
        appIcon_.setLayoutParams(appIconLayoutParams);
        infoFrame_.setLayoutParams(infoFrameLayoutParams);
        scrollView_.setLayoutParams(scrollViewLayoutParams);
        appNameTitle_.setLayoutParams(appNameTitleLayoutParams);
        appName_.setLayoutParams(appNameLayoutParams);
        appCreatorTitle_.setLayoutParams(appCreatorTitleLayoutParams);
        appCreator_.setLayoutParams(appCreatorLayoutParams);
        versionTitle_.setLayoutParams(versionTitleLayoutParams);
        versionLable_.setLayoutParams(versionLayoutParams);
        if(checkNewVersionButton_!=null)
        {
            checkNewVersionButton_.setLayoutParams(checkNewVersionButtonLayoutParams);
        }
    }

    private void setupActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;



        switch (item.getItemId())
        {
            // Home/Up closes this screen with finish() and does not navigate to a parent.
            case android.R.id.home: {
                finish();
                result = true;
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }
        return result;
    }

    /**
     * Managed dialogs: the activity calls this the first time an ID is shown and keeps the
     * returned dialog for later showDialog calls with the same ID.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder;

        Dialog result = null;

        switch (id) {
            case kDialogIDLatestVersion: {
                builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.ui_is_latest_version);
                builder.setPositiveButton(
                        R.string.ui_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                result = builder.create();
                break;
            }


            // Spinner with no progress value and not cancelable, so it stays open until an
            // update-check callback calls dismissDialog.
            case kDialogIDIndicater: {
                ProgressDialog indicatorDialog = new ProgressDialog(this);
                indicatorDialog.setMessage(getResources().getString(R.string.msg_checking_version));
                indicatorDialog.setIndeterminate(false);
                indicatorDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                indicatorDialog.setCancelable(false);
                result = indicatorDialog;
                break;
            }

            case kDialogIDAskUpdateContents: {
                // Without a checked version there is no size or URL to offer, so no dialog is
                // built.
                if (checkedContentsVersion_ == null) return null;

                String messageFormat = getResources().getString(R.string.msg_ask_update_contents);

                builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle(R.string.msg_ask_update_contents_title);
                // The format string's placeholder is filled with contentsSize() of the checked
                // version.
                builder.setMessage(String.format(messageFormat, checkedContentsVersion_.contentsSize()));
                builder.setPositiveButton(
                        R.string.ui_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Repeats the steps of startDownloadSequence: check the version at
                                // click time, start the manager with this activity as delegate,
                                // then show the progress bar.
                                if (checkedContentsVersion_ == null) return;

                                downloadManager_ = new ContentsDownloadManager(appDelegate(), checkedContentsVersion_.url());
                                downloadManager_.setDelegate(AppInfoActivity.this);

                                downloadManager_.startUpdate();

                                showProgressDialog();
                            }
                        });
                builder.setNegativeButton(
                        R.string.ui_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });


            {
                // setCancelable(false) stops Back from closing the dialog, so this listener
                // dismisses it on Back's key-down; returning false leaves the event to default
                // handling.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                            }
                        }
                        return false;
                    }
                });
            }

                result = builder.create();
                break;
            }
            // Asks whether to quit the whole app; opened by a long Back press.
            case kDialogIDFinishApp:
            {
                builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.msg_ask_finish_app);
                builder.setPositiveButton(
                        R.string.ui_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finishApp();
                            }
                        });
                builder.setNegativeButton(
                        R.string.ui_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                result = builder.create();
                break;
            }
            default: {
                result = super.onCreateDialog(id);
                break;
            }

        }

        return result;
    }

    /**
     * Shows an unmanaged, non-cancelable alert right away. Yes runs the optional callback, while
     * Back dismisses the alert without running it.
     */
    private void showErrorMessageDialog(String title, String msg, final NSSelector callback) {
        AlertDialog.Builder builder;


        builder = new AlertDialog.Builder(this);

        builder.setCancelable(false);

        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(
                R.string.ui_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (callback != null) {
                            callback.invoke();
                        }
                    }
                });

        {
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                        }
                    }
                    return false;
                }
            });
        }

        builder.show();
    }



    /**
     * Stores the version that later dialogs and downloads use; with null, the ask dialog is not
     * built and startDownloadSequence does nothing.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setCheckedContentsVersion(ContentsVersion checkedContentsVersion) {
        this.checkedContentsVersion_ = checkedContentsVersion;
    }

    /**
     * Starts downloading the checked version behind the progress dialog; without a checked version
     * it returns at once.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void startDownloadSequence() {
        if (checkedContentsVersion_ == null) return;

        downloadManager_ = new ContentsDownloadManager(appDelegate(), checkedContentsVersion_.url());
        downloadManager_.setDelegate(this);

        downloadManager_.startUpdate();

        showProgressDialog();
    }

    /**
     * The version is stored on the calling thread before the UI work is posted, so the ask dialog
     * built there can read it.
     */
    @Override
    public void updateCheckManagerFoundUpdate(ContentsVersion contentsVersion) {
        setCheckedContentsVersion(contentsVersion);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // dismissDialog throws when the indicator was never shown through showDialog, so
                // that failure is swallowed and the next dialog still opens.
                try {
                    dismissDialog(kDialogIDIndicater);
                } catch (Exception e) { }
                showDialog(kDialogIDAskUpdateContents);
            }
        });
    }

    @Override
    public void updateCheckManagerNotFoundUpdate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dismissDialog(kDialogIDIndicater);
                } catch (Exception e) { }
                showDialog(kDialogIDLatestVersion);
            }
        });



    }

    @Override
    public void updateCheckManagerDidFailedWithError(final NSError error) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dismissDialog(kDialogIDIndicater);
                } catch (Exception e) { }
                showErrorMessage(error);
            }
        });

    }

    /**
     * Download and decompression both report into the same bar, whose max is 100 (set in
     * showProgressDialog).
     */
    @Override
    public void contentsDownloadManagerChangeDownloadProgress(
            ContentsDownloadManager contentsDownloadManager,
            final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog_.setProgress(progress);
            }
        });
    }

    @Override
    public void contentsDownloadManagerChangeDecompressProgress(
            ContentsDownloadManager contentsDownloadManager,
            final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog_.setProgress(progress);
            }
        });
    }

    /**
     * Nothing happens here; the run completes only when decompression finishes.
     */
    @Override
    public void contentsDownloadManagerDidFinishDownloadContents(
            ContentsDownloadManager contentsDownloadManager) {


    }

    @Override
    public void contentsDownloadManagerDidFinishDecompressContents(
            ContentsDownloadManager contentsDownloadManager) {
        // The new version is saved to settings and its name to AppSetting on the calling thread,
        // before any UI work.
        checkedContentsVersion_.saveToSetting(getApplicationContext());
        appDelegate().appSetting().setContentsVersionName(checkedContentsVersion_.versionName());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog_.setProgress(100);
                // Removes bookmarks through deleteNotFoundBookmark and stores the returned count
                // in settings only when it is above 0, so a result of 0 leaves the stored count
                // unchanged.
                BookmarkDatabase bookmarkDatabase = new BookmarkDatabase(getApplicationContext());
                _bookamrkDeleteCount = bookmarkDatabase.deleteNotFoundBookmark(appDelegate());
                bookmarkDatabase.close();
                if(_bookamrkDeleteCount>0) {
                    appDelegate().appSetting().setDeleteBookmarkCount(_bookamrkDeleteCount);
                }

                try {
                    progressDialog_.dismiss();
                } catch (Exception e){ e.printStackTrace(); }

                // The restart comes last, after the bookmark cleanup and the dialog dismissal.
                restartApp();
            }
        });
    }

    /**
     * Count returned by the last bookmark cleanup; written only on the UI thread in the
     * decompress-finish callback.
     */
    private int _bookamrkDeleteCount;

    /**
     * Download or unzip failed: closes the progress dialog, printing any failure to do so, and
     * shows the error.
     */
    @Override
    public void contentsDownloadManagerDidFailedWithError(ContentsDownloadManager contentsDownloadManager, final NSError error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDialog_.dismiss();
                } catch (Exception e){ e.printStackTrace(); }
                showErrorMessage(error);
            }
        });
    }

    /**
     * Builds a new horizontal bar from 0 to 100 on each call and replaces the field. Back and
     * outside touches can't close it. Its Cancel button calls downloadManager_.cancel(), so
     * downloadManager_ must already be set.
     */
    private void showProgressDialog() {
        progressDialog_ = new ProgressDialog(this);
        progressDialog_.setTitle(R.string.ui_download_title);
        progressDialog_.setMessage(getResources().getString(R.string.msg_download));
        progressDialog_.setIndeterminate(false);
        progressDialog_.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog_.setMax(100);
        progressDialog_.setCancelable(false);

        progressDialog_.setButton(
                getResources().getString(R.string.ui_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadManager_.cancel();
                    }
                });

        progressDialog_.show();

    }


    /**
     * Returns the message of the exception stored in userInfo under kUserInfoKeyExeption. It
     * returns null when there is no userInfo, no exception or no message. Only an exception whose
     * class is exactly IOException gets the space check, because getClass().equals ignores
     * subclasses. An IOException whose message contains "ENOSPC" yields msg_not_enough_space,
     * while a FileNotFoundException with the same message keeps its raw text.
     */
    private String getDescriptionForError(NSError error) {
        String description = null;
        HashMap<String, Object> userInfo = error.userInfo();
        if(userInfo!=null)
        {
            Exception e = (Exception)userInfo.get(NSError.kUserInfoKeyExeption);
            if(e!=null) {
                description = e.getMessage();
                if(e.getClass().equals(IOException.class))
                {
                    if(description!=null && description.indexOf("ENOSPC")!=-1)
                    {
                        description = getResources().getString(R.string.msg_not_enough_space);
                    }
                }
            }
        }
        return description;
    }

    /**
     * Builds "base message, blank line, description" for the two known error domains and shows it
     * in an alert; a null error is ignored. Domains are matched case-insensitively.
     */
    private void showErrorMessage(NSError error) {

        if (error == null) return;

        String title = getResources().getString(R.string.ui_error);
        String msg;

        String domain = error.domain();

        if (domain.equalsIgnoreCase(UpdateCheckOperation.kErrorDomain)) {
            int errorCode = error.code();

            msg = getResources().getString(R.string.msg_failed_get_json);

            String description = getDescriptionForError(error);
            if (description != null) {
                msg = String.format("%s\n\n%s", msg, description);
            }

            // Only the three listed codes open a dialog; any other code in this domain shows
            // nothing.
            switch (errorCode) {
                case UpdateCheckOperation.kErrorCodeContentsGetError:
                    showErrorMessageDialog(title, msg, null);
                    break;
                case UpdateCheckOperation.kErrorCodeJsonBuildError:
                    showErrorMessageDialog(title, msg, null);
                    break;
                case UpdateCheckOperation.kErrorCodeDeviceNotMatch:
                    showErrorMessageDialog(title, msg, null);
                    break;
                default:
                    break;
            }
        }
        else if (domain.equalsIgnoreCase(ContentsDownloadManager.kErrorDomain)) {
            int errorCode = error.code();

            msg = getResources().getString(R.string.msg_failed_download);

            String description = getDescriptionForError(error);
            if (description != null) {
                msg = String.format("%s\n\n%s", msg, description);
            }

            // Likewise, a code outside the three listed cases shows nothing.
            switch (errorCode) {
                case ContentsDownloadManager.kErrorCodeFailedDownload:
                    showErrorMessageDialog(title, msg, null);
                    break;
                case ContentsDownloadManager.kErrorCodeFailedUnZip: {
                    showErrorMessageDialog(title, msg, null);
                    break;
                }
                case ContentsDownloadManager.kErrorCodeCopyToContents:
                    showErrorMessageDialog(title, msg, null);
                    break;
                default:
                    break;
            }
        } else {
            // An error from any other domain is only logged.
            Log.i(TAG, "NOT_REACHED");
        }


    }



    /**
     * Timer started by the first Back key-down on Android N and later; cleared on Back key-up.
     */
    private NSTimer _longPressTimer;

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Before N, the framework's long-press callback opens the quit dialog and consumes the
        // event.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N && keyCode == KeyEvent.KEYCODE_BACK)
        {
            showDialog(kDialogIDFinishApp);
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Timer target; onKeyDown passes this method's name as a string, so renaming it breaks the
     * timer.
     */
    public void onBackKeyLongPress(Object sender)
    {
        showDialog(kDialogIDFinishApp);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing Back before the timer fires cancels it, so a short press never opens the quit
        // dialog.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(_longPressTimer!=null)
            {
                _longPressTimer.invalidate();
                _longPressTimer = null;

            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down (repeat count 0) schedules the timer, with an interval of 0.4;
        // repeated key-downs while Back is held schedule nothing more.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            final float kInterval = 0.4f;
            _longPressTimer = NSTimer.scheduledTimerWithTimeInterval(this, kInterval, this, "onBackKeyLongPress", null, false);
        }

        return super.onKeyDown(keyCode, event);
    }
}
