/*
 * A WebView subclass that loads manual pages and reports page starts, finishes, errors and in-page
 * anchor jumps to a Delegate. It also detects short taps on images, turns pinch gestures into
 * stepwise text zoom from 50 to 150, and scrolls to element ids through a JavaScript round trip.
 * It adds a search item to the text-selection action mode, which reads the selection through
 * JavaScript and passes it to an ActionSelectListener. init wires the WebViewClient, the "webview"
 * script bridge and the scale detector. setParentActivity must be called before page scripts use
 * that bridge, and linkJSInterface must be called before the selection item can reach its
 * listener.
 */
package jp.co.draratro.mc.so51c.manual.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;

import jp.co.draratro.mc.so51c.manual.R;
import jp.co.draratro.mc.so51c.manual.cocoa.NSStringUtility;

/**
 * The view is its own scale listener, so pinch gestures change WebSettings text zoom instead of
 * being used as page zoom.
 */
public class PageView extends WebView
        implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Used only to post script-bridge callbacks onto the UI thread.
     */
    private Activity activity_;

    public void setParentActivity(Activity activity) {
        activity_ = activity;
    }

    /**
     * Every call site checks delegate_ for null first, so with no delegate set these events are
     * silently dropped.
     */
    public interface Delegate {
        /**
         * Returning false cancels the navigation, because shouldOverrideUrlLoading then returns
         * true.
         */
        boolean webviewShouldStartLoadWithRequest(PageView webView, String url);

        void webviewDidStartLoad(PageView webView);

        void webviewDidFinishLoad(PageView webView);

        void webviewDidFailLoadWithError(PageView webView, int code);

        void webviewDidTapImage(WebView webView, String url);

        void webviewDidChangeTextZoomForPinchAction(WebView webView, int textZoom);

        /**
         * scrollPoint is the scroll offset captured at the most recent ACTION_DOWN, so the
         * receiver knows where the reader was before the jump.
         */
        void webViewDidFinishLoadInternalLink(PageView webView, String anchor,
                                              PointF scrollPoint);
    }

    public void setDelegate(Delegate delegate) {
        delegate_ = delegate;
    }

    private static final String TAG = "UIWebView";

    private Delegate delegate_;
    /**
     * doTextZoomAction_ is true from onScaleBegin until onScaleEnd. isChangeTextZoom_ records
     * whether any zoom step was applied during that pinch.
     */
    private boolean doTextZoomAction_ = false;
    private boolean isChangeTextZoom_ = false;
    private ScaleGestureDetector scaleGestureDetector_;
    /**
     * Text zoom is a percentage, clamped to 50..150 and changed in steps of 25.
     */
    private static final int kMinTextZoomThreshold = 50;
    private static final int kMaxTextZoomThreshold = 150;
    private static final int kChangeTextZoomThreshold = 25;
    private static final String kJavaScriptScheme = "javascript:";
    /**
     * Holds the last finished URL that was not treated as a same-document anchor jump. It is used
     * to recognise later anchor loads.
     */
    private String previousUrl_;
    private boolean isLoaded_;
    private int defaultTextZoom_;

    // tap event
    private static final float kTapCancelThreshold = 35;
    private static final double kTapCancelTimeThreshold = 0.65f;
    private PointF downPoint_;
    private PointF downScrollPostion_;
    /**
     * Event time in milliseconds of the last ACTION_DOWN. The value -1 marks the current touch as
     * no longer a tap.
     */
    private double beginTimeStamp_;

    public PageView(Context context) {
        super(context);
        init();
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

        WebSettings settings = getSettings();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setJavaScriptEnabled(true);

        hideBuiltInZoomControls();

        // Exposes the inner bridge to page scripts as window.webview. The script built by
        // scrollToAnchor calls back through it.
        addJavascriptInterface(new WebViewJavaScriptInterface(), "webview");

        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                // Scroll commands are loaded as javascript: URLs, so they are excluded here and do
                // not report as page loads.
                if (delegate_ != null && !url.startsWith(kJavaScriptScheme)) {
                    delegate_.webviewDidStartLoad(PageView.this);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // The flag is set before the anchor check, so anchor jumps also count as loaded.
                setLoaded(true);

                int anchorFirstPosition = url.indexOf('#');
                if (anchorFirstPosition > 0) {
                    String anchor =
                            url.substring(anchorFirstPosition + 1, url.length());
                    String baseUrl = url.substring(0, anchorFirstPosition);
                    if (previousUrl_ != null && previousUrl_.startsWith(baseUrl)) {
                        if (delegate_ != null) {
                            delegate_.webViewDidFinishLoadInternalLink(PageView.this,
                                    anchor, downScrollPostion_);
                        }
                        return;
                    }
                }

                // Only new documents, or URLs with no '#' after their first character, reach here
                // and replace previousUrl_.
                previousUrl_ = url;
                if (delegate_ != null &&
                        !url.startsWith(kJavaScriptScheme)) {
                    delegate_.webviewDidFinishLoad(PageView.this);
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                if (delegate_ != null) {
                    delegate_.webviewDidFailLoadWithError(PageView.this, errorCode);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returns true, which blocks the load, only when a delegate exists and declines.
                // Without a delegate the WebView loads the URL itself.
                return delegate_ != null && !delegate_.webviewShouldStartLoadWithRequest(PageView.this, url);
            }

        });

        scaleGestureDetector_ = new ScaleGestureDetector(getContext(), this);
    }

    public void hideBuiltInZoomControls() {
        WebSettings webSettings = getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // keep pinch zoom enabled but hide the on-screen zoom buttons
        try {
            // Sets the private settings field through reflection, so zoom support stays on while
            // the flag behind the zoom buttons is cleared.
            Field mBuiltInZoomControls = webSettings.getClass()
                    .getDeclaredField("mBuiltInZoomControls");
            mBuiltInZoomControls.setAccessible(true);
            mBuiltInZoomControls.set(webSettings, false);
        } catch (Exception e) {
            // If the field is missing or cannot be set, built-in zoom controls are switched off
            // entirely.
            webSettings.setBuiltInZoomControls(false);
        }
    }

    private synchronized void setLoaded(boolean isLoaded) {
        isLoaded_ = isLoaded;
    }

    synchronized public boolean isLoaded() {
        return isLoaded_;
    }

    @Override
    public void loadUrl(String url) {
        // The flag is reset so isLoaded reports false until onPageFinished. Scroll scripts call
        // super.loadUrl instead and leave the flag alone.
        setLoaded(false);
        super.loadUrl(url);
    }

    private void enableTextSelection(final boolean enable) {
        this.setLongClickable(enable);
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long click, which stops text selection from starting
                // while a pinch is in progress.
                return !enable;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so the pinch state is current before the tap logic
        // runs. During a pinch the event is not passed to super, so the WebView neither scrolls
        // nor zooms.
        scaleGestureDetector_.onTouchEvent(event);

        if (doTextZoomAction_) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                final int scrollY = getScrollY();
                scrollTo(getScrollX(), getScrollY() + 1);
                scrollTo(getScrollX(), scrollY);

                downPoint_ = new PointF(event.getX(), event.getY());
                downScrollPostion_ = new PointF(getScrollX(), getScrollY());
                beginTimeStamp_ = event.getEventTime();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX(), y = event.getY();
                // Example: a move 40 px from the down point exceeds 35 and cancels the tap.
                if (Math.abs(x - downPoint_.x) > kTapCancelThreshold
                        || Math.abs(y - downPoint_.y) > kTapCancelThreshold) {
                    beginTimeStamp_ = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Example: down at 1000 ms and up at 1500 ms gives 0.5 s, which counts as a tap.
                // Up at 1700 ms gives 0.7 s, which does not. A cancelled touch (-1) fails the
                // first test.
                if (beginTimeStamp_ > 0
                        && (event.getEventTime() - beginTimeStamp_) / 1000 <= kTapCancelTimeThreshold) {
                    // The hit test describes the element last touched, and it yields a URL only
                    // when that element is an image.
                    final String url = tapImageUrl();
                    if (url != null && delegate_ != null) {
                        delegate_.webviewDidTapImage(PageView.this, url);
                    }
                }
                break;
        }

        // The event still reaches the WebView, so links and scrolling behave normally after the
        // tap check.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        enableTextSelection(false);
        doTextZoomAction_ = true;
        isChangeTextZoom_ = false;
        // The starting zoom is saved because onScale multiplies it by a factor measured from the
        // start of the gesture.
        defaultTextZoom_ = getSettings().getTextZoom();
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        float scaleFactor = scaleGestureDetector.getScaleFactor();
        // Example: start 100 with factor 1.3 gives 130, which is 30 above 100, so zoom steps to
        // 125. Factor 1.6 gives 160, which clamps to 150. Factor 0.4 gives 40, which clamps to 50.
        float zoomFactor = defaultTextZoom_ * scaleFactor;

        if (zoomFactor <= kMinTextZoomThreshold) {
            if (kMinTextZoomThreshold != getSettings().getTextZoom()) {
                getSettings().setTextZoom(kMinTextZoomThreshold);
                isChangeTextZoom_ = true;
            }
        } else if (zoomFactor >= kMaxTextZoomThreshold) {
            if (kMaxTextZoomThreshold != getSettings().getTextZoom()) {
                getSettings().setTextZoom(kMaxTextZoomThreshold);
                isChangeTextZoom_ = true;
            }
        } else {
            float diffZoom = zoomFactor - getSettings().getTextZoom();

            if (Math.abs(diffZoom) >= kChangeTextZoomThreshold) {
                boolean isPlus = diffZoom > 0;
                // Zoom moves at most one 25-point step per callback, even if the gap is larger.
                // Later callbacks close the rest of the gap.
                getSettings().setTextZoom(isPlus ? getSettings().getTextZoom() + kChangeTextZoomThreshold : getSettings().getTextZoom() - kChangeTextZoomThreshold);
                isChangeTextZoom_ = true;
            }
        }

        // Returning false tells ScaleGestureDetector not to reset its reference span, so
        // getScaleFactor stays cumulative for the whole gesture.
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        enableTextSelection(true);
        if (isChangeTextZoom_) {
            // Clearing the timestamp stops the finger lift that ends a zooming pinch from being
            // read as an image tap once doTextZoomAction_ is cleared.
            beginTimeStamp_ = -1;
            if (delegate_ != null) {
                delegate_.webviewDidChangeTextZoomForPinchAction(this,
                        getSettings().getTextZoom());
            }
        }

        doTextZoomAction_ = false;
        isChangeTextZoom_ = false;
        defaultTextZoom_ = 0;
    }

    private String tapImageUrl() {
        HitTestResult result = getHitTestResult();
        if (result != null && result.getType() ==
                WebView.HitTestResult.IMAGE_TYPE) {
            return result.getExtra();
        }
        return null;
    }

    /**
     * x and y are in view pixels and are divided by the page scale to give CSS pixels. Example:
     * scale 2 and y 800 produce window.scroll(0, 400).
     */
    public void scrollToUsingJs(int x, int y) {
        final float scale = getScale();
        super.loadUrl(String.format("javascript:window.scroll(%d, %d)",
                (int) (x / scale), (int) (y / scale)));
    }

    public void scrollToAnchor(String anchor) {
        // The script measures the element's document offset in CSS pixels and hands it to
        // positionAtIdCallback. If no element has that id, the script fails and nothing scrolls.
        super.loadUrl("javascript:webview.positionAtIdCallback(window.scrollY + document.getElementById('"
                + anchor + "').getBoundingClientRect().top)");
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Both startActionMode overloads go through resolveActionMode, so the search item is added
        // whichever overload the platform calls.
        return resolveActionMode(super.startActionMode(callback));
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        return resolveActionMode(super.startActionMode(callback, type));
    }

    public void linkJSInterface() {
        // Without this registration, the JSInterface.callback call in getSelectedData has no Java
        // object to reach.
        addJavascriptInterface(new ActionSelectInterface(this), "JSInterface");
    }

    private class WebViewJavaScriptInterface {
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void positionAtIdCallback(final int position) {
            // Bridge methods run off the UI thread, so scrolling is posted to the activity.
            // Multiplying by the scale here cancels the division in scrollToUsingJs, so the page
            // scrolls to exactly position CSS pixels.
            activity_.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scrollToUsingJs(0,
                            (int) (position * getScale()));
                }
            });
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void didTapLink(final String url) {
            activity_.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Taps are ignored before any page has finished loading, and for URLs with a
                    // scheme. Only relative links are considered.
                    if (previousUrl_ == null) {
                        return;
                    }
                    Uri uri = Uri.parse(url);
                    if (uri.getScheme() != null) {
                        return;
                    }

                    int anchorFirstPosition = url.indexOf('#');
                    if (anchorFirstPosition > 0) {
                        String anchor = url.substring(anchorFirstPosition + 1, url.length());
                        String baseUrl = url.substring(0, anchorFirstPosition);
                        String previousFName = NSStringUtility.lastPathComponent(previousUrl_);
                        // A link counts as internal when the part before '#' is a prefix of
                        // NSStringUtility.lastPathComponent(previousUrl_).
                        if (previousUrl_ != null && previousFName.startsWith(baseUrl)) {
                            if (delegate_ != null) {
                                delegate_.webViewDidFinishLoadInternalLink(PageView.this, anchor, downScrollPostion_);
                            }
                        }
                    }
                }
            });
        }
    }

    private class ActionSelectInterface {
        PageView mPageView;

        ActionSelectInterface(PageView pageView) {
            mPageView = pageView;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void callback(String selectedData, String menuTitle) {
            if (mActionSelectListener != null) {
                // The listener receives the menu title first and the selected text second, the
                // reverse of this method's parameter order.
                mActionSelectListener.onClick(menuTitle, selectedData);
            }
        }
    }

    public void setActionSelectListener(ActionSelectListener
                                                listener) {
        mActionSelectListener = listener;
    }

    ActionSelectListener mActionSelectListener;
    ActionMode mActionMode;
    /**
     * Appends an item titled with the search string, then attaches the click handler to every item
     * whose title matches it. The menu is then invalidated so it redraws. A null mode is returned
     * unchanged.
     */
    private ActionMode resolveActionMode(ActionMode actionMode) {
        if (actionMode != null) {
            Menu menu = actionMode.getMenu();
            mActionMode = actionMode;

            menu.add(getContext().getString(R.string.menu_action_search_in_web));
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (TextUtils.equals(getContext().getString(R.string.menu_action_search_in_web), item.getTitle())) {
                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            getSelectedData((String) item.getTitle());
                            // The selection script is queued before the action mode is finished,
                            // and finishing is delayed 120 ms because the script reads the live
                            // selection.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    releaseAction();
                                }
                            }, 120);
                            return true;
                        }
                    });
                }
            }
            mActionMode.invalidate();
        }
        return actionMode;
    }

    private void releaseAction() {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
    }

    private void getSelectedData(String title) {
        // The script tries three selection APIs in turn and sends the text, together with the menu
        // title, to JSInterface.callback.
        String js = "(function getSelectedText() {" +
                "var txt;var title = \"" + title + "\";if (window.getSelection) {txt = window.getSelection().toString();" +
                "} else if (window.document.getSelection) {txt = window.document.getSelection().toString();" +
                "} else if (window.document.selection) {txt = window.document.selection.createRange().text;" +
                "}JSInterface.callback(txt,title);})()";
        evaluateJavascript(kJavaScriptScheme + js, null);
    }

}
