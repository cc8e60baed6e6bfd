/*
 * Shows the bundled terms page in a WebView with a checkbox, an accept button and a decline
 * button. The choice goes back to the starting activity as RESULT_OK or RESULT_CANCELED, and then
 * the screen finishes. The checkbox controls whether accept can be pressed, and the back key
 * counts as declining.
 */
package jp.co.draratro.mc.so51c.manual;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class TermsAndConditionsActivity extends ActivityFixHardKeyEvent {
    
    private static final String kHtmlPath = "file:///android_asset/terms.htm";

    private CheckBox checkBox_;
    private Button okButton_;
    private Button noButton_;
    private WebView webView_;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);
        setupViews();
    }
    
    private void setupViews() {
        
        checkBox_ = (CheckBox)findViewById(R.id.check_box);
        okButton_ = (Button)findViewById(R.id.button_use);
        noButton_ = (Button)findViewById(R.id.button_not_use);

        // Text sizes here are in scaled pixels and the max height and width below are raw pixels,
        // applied on top of what the layout declares.
        checkBox_.setTextSize(13.0f);
        
        okButton_.setMaxHeight(50);
        okButton_.setMaxWidth(350);
        okButton_.setTextSize(15.0f);
        
        noButton_.setMaxHeight(50);
        noButton_.setMaxWidth(350);
        noButton_.setTextSize(15.0f);

        
        // This only reacts to later check changes, so until the box is toggled the accept button
        // keeps the enabled state set in the layout.
        checkBox_.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                okButton_.setEnabled(isChecked);
            }
        });
        
        okButton_.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        
        noButton_.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        
        webView_ = (WebView)findViewById(R.id.webview);
        webView_.setLongClickable(false);
        // Returning true consumes the long press, so the WebView's own long-press handling, such
        // as text selection, does not start.
        webView_.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView_.getSettings().setBuiltInZoomControls(false);
        webView_.loadUrl(kHtmlPath);
    }

    @Override
    protected boolean onKeyClick(int keyCode) {        
        // Back ends the screen with RESULT_CANCELED, the same outcome as the decline button; any
        // other key returns false.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return false;
    }
}
