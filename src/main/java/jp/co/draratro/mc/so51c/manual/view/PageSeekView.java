/*
 * A page slider with the page title that appears on show() and disappears three seconds after
 * startHiddenTimer(), unless show() or a new start cancels the pending hide. setupViews must run
 * before the other methods, because it finds the child views they use.
 */
package jp.co.draratro.mc.so51c.manual.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.draratro.mc.so51c.manual.R;
import jp.co.draratro.mc.so51c.manual.cocoa.NSTimer;
import jp.co.draratro.mc.so51c.manual.model.PageInterface;

/**
 * The page slider with the title of the page; it hides itself a while after it was shown.
 */
public class PageSeekView extends LinearLayout {
    private static final float kHiddenInterval = 3.0f;

    private Activity activity_;
    private SeekBar seekBar_;
    private TextView titleView_;
    private NSTimer hiddenTimer_;

    public PageSeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupViews(Activity activity, int max) {
        activity_ = activity;
        seekBar_ = (SeekBar) findViewById(R.id.page_seek_bar);
        titleView_ = (TextView) findViewById(R.id.page_seek_title_view);
        seekBar_.setMax(max);
    }

    public SeekBar seekBar() {
        return seekBar_;
    }

    public void setCurrentPage(PageInterface page) {
        // The bar starts at 0, so page 1 sits at progress 0.
        seekBar_.setProgress(page.number() - 1);
        titleView_.setText(page.title());
    }

    public void show() {
        stopHiddenTimer();
        setVisibility(VISIBLE);
    }

    public void startHiddenTimer() {
        stopHiddenTimer();
        // The timer calls hide by name after kHiddenInterval seconds, so hide must keep that name.
        hiddenTimer_ = NSTimer.scheduledTimerWithTimeInterval(activity_, kHiddenInterval, this, "hide", null, false);
    }

    public void hide(Object sender) {
        // The timer has already fired, so only the reference is dropped; INVISIBLE keeps the
        // view's space in the layout.
        hiddenTimer_ = null;
        setVisibility(INVISIBLE);
    }

    private void stopHiddenTimer() {
        if (hiddenTimer_ != null) {
            hiddenTimer_.invalidate();
            hiddenTimer_ = null;
        }
    }
}
