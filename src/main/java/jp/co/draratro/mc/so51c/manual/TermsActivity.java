/*
 * Shows the bundled terms page in a WebView and leaves with RESULT_CANCELED on back or the action
 * bar's up button. Long presses on the page are consumed, and the built-in zoom controls are
 * turned off. A long press of back asks before ending the app. Before Android N the system reports
 * that long press. From N on, onKeyDown starts a 0.4-second timer, and onKeyUp cancels it if the
 * key comes up first.
 */
package jp.co.draratro.mc.so51c.manual;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import jp.co.draratro.mc.so51c.manual.cocoa.NSTimer;

public class TermsActivity extends ActivityFixHardKeyEvent {
  /**
   * Points into the APK's assets folder, so the page loads with no network.
   */
  private static final String kHtmlPath = "file:///android_asset/terms.htm";
  private static final int kDialogIDFinishApp = 1001;

  private WebView webView_;
  private Button okButton_;
  private Button noButton_;
  private CheckBox checkBox_;

  /**
   * Set only on Android N and later while back is held; null otherwise.
   */
  private NSTimer _longPressTimer = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_terms);
    setupViews();
    setupActionBar();
  }

  private void setupViews() {
    this.webView_ = (WebView)this.findViewById(R.id.webview);
    this.webView_.setLongClickable(false);
    //noinspection all
    this.webView_.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // Returning true consumes every long press, so no text selection or context menu appears.
        return true;
      }
    });
    this.webView_.getSettings().setBuiltInZoomControls(false);
    this.webView_.loadUrl(kHtmlPath);
  }

  @Override
  protected boolean onKeyClick(int keyCode) {
    // Only back is handled here; every other key returns false.
    boolean result = false;
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // Back counts as declining, unlike the up button, which finishes without setting a result.
        setResult(RESULT_CANCELED);
        this.finish();
        result = true;
        break;
    }
    return result;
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

  private void setupActionBar() {
    ActionBar actionBar = getActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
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
            // Yes ends the app after confirmation; No only closes the dialog.
            TermsActivity.this.finishApp();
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
        // Returning true stops the normal back action for this long press.
        showDialog(kDialogIDFinishApp);
        return true;
      }
    }
    return super.onKeyLongPress(keyCode, event);
  }

  public void onBackKeyLongPress(Object sender) {
    // The timer in onKeyDown names this method by the string "onBackKeyLongPress", so the two must
    // stay the same.
    showDialog(kDialogIDFinishApp);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        if (_longPressTimer != null) {
          // Cancelled on release, so a press shorter than 0.4 seconds never shows the dialog.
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
