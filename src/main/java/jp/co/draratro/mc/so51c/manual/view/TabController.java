/*
 * Draws a strip of tabs directly onto an ImageView and switches which tab's child view is visible
 * when the user touches a tab. setTabOrientation picks a layout strategy that turns tab indexes
 * into draw rectangles, text points and touch hits, along with the shared backgrounds. onDraw and
 * onTouchEvent both call through that strategy, so setTabOrientation must run before the first
 * draw or touch. On a touch the index is updated first, then the delegate gets the tab id, and
 * visibility and redraw follow only when a delegate received a valid id.
 */
package jp.co.draratro.mc.so51c.manual.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.co.draratro.mc.so51c.manual.R;

public class TabController extends ImageView {
    /**
     * Added to both coordinates of the vertical strategy's text point; at 0 the text stays centred
     * in its slot.
     */
    private static final int kTextDrawOffsetWhenTabOrientationVertical = 0;

    private Context context_;
    private ArrayList<TabItem> tabs_;
    private Drawable tabBackgroundDrawable_ = null;
    private Drawable activeTabBackgroundDrawable_ = null;
    private Paint textPaint_ = null;
    private Paint activeTextPaint_ = null;

    /**
     * Position in tabs_, not a tab id; the default 0 makes the first added tab active.
     */
    protected int currentTabIndex_ = 0;
    protected View currentView_ = null;
    /**
     * Pixels reserved at both ends of the tab axis before the remaining length is split evenly
     * among tabs.
     */
    protected int marginBothEnd_ = 0;
    private Delegate delegate_;
    protected TabOrientation tabOrientation_;


    /**
     * Null until setTabOrientation runs; every draw and touch path dereferences it.
     */
    private TabOrientationStrategy tabLayoutStrategy_;

    /**
     * Receives the TabItem id of the newly selected tab, not its position in the list.
     */
    public interface Delegate {
        void tabControllerDidSelectTab(int tabId);
    }

    /**
     * The expand sizes push a tab's drawn rectangle past its even slot at the start and end of the
     * tab axis, with separate values for the active state. The start and end tab flags are stored
     * here but not read by this class's drawing.
     */
    public static class TabItem {
        protected int id_;
        protected String text_;
        protected View view_ = null;
        protected Drawable backgroundDrawable_ = null;
        protected Drawable activeBackgroundDrawable_ = null;
        protected int drawStartExpandSize_ = 0;
        protected int drawEndExpandSize_ = 0;
        protected int drawStartExpandSizeWhenActive_ = 0;
        protected int drawEndExpandSizeWhenActive_ = 0;

        protected boolean isStartTab_ = false;
        protected boolean isEndTab_ = false;

        public TabItem(int id, String text, View v) {
            id_ = id;
            text_ = text;
            view_ = v;
        }

        public void setEndTab(boolean b) {
            isEndTab_ = b;
        }

        public void setStartTab(boolean b) {
            isStartTab_ = b;
        }

        public boolean isStartTab() {
            return isStartTab_;
        }

        public boolean isEndTab() {
            return isEndTab_;
        }

        public int getId() {
            return id_;
        }

        public String getText() {
            return text_;
        }

        public void setText(String text) {
            text_ = text;
        }

        public View getView() {
            return view_;
        }

        public void setView(View v) {
            view_ = v;
        }

        public Drawable getBackgroundDrawable() {
            return backgroundDrawable_;
        }

        public void setBackgroundDrawable(Drawable backgroundDrawable) {
            backgroundDrawable_ = backgroundDrawable;
        }

        public Drawable getActiveBackgroundDrawable() {
            return activeBackgroundDrawable_;
        }

        public void setActiveBackgroundDrawable(Drawable activeBackgroundDrawable) {
            activeBackgroundDrawable_ = activeBackgroundDrawable;
        }

        public int getDrawStartExpandSize() {
            return drawStartExpandSize_;
        }

        public void setDrawStartExpandSize(int drawStartExpandSize) {
            drawStartExpandSize_ = drawStartExpandSize;
        }

        public int getDrawEndExpandSize() {
            return drawEndExpandSize_;
        }

        public void setDrawEndExpandSize(int drawEndExpandSize) {
            drawEndExpandSize_ = drawEndExpandSize;
        }

        public int getDrawStartExpandSizeWhenActive() {
            return drawStartExpandSizeWhenActive_;
        }

        public void setDrawStartExpandSizeWhenActive(int drawStartExpandSizeWhenActive) {
            drawStartExpandSizeWhenActive_ = drawStartExpandSizeWhenActive;
        }

        public int getDrawEndExpandSizeWhenActive() {
            return drawEndExpandSizeWhenActive_;
        }

        public void setDrawEndExpandSizeWhenActive(int drawEndExpandSizeWhenActive) {
            drawEndExpandSizeWhenActive_ = drawEndExpandSizeWhenActive;
        }

        /**
         * Sums per-character widths into an int, so each step truncates: widths 10.6 and 10.6 give
         * 10, then (int)20.6 = 20.
         */
        public int textWidth(Paint p) {
            int l = text_.length();
            float[] widths = new float[l];
            p.getTextWidths(text_, widths);
            int wsum = 0;
            for (int i = 0; i < l; i++) {
                wsum += widths[i];
            }
            return wsum;
        }

        /**
         * Tight ink bounds of the whole text; the strategies use half its height to centre the
         * text vertically.
         */
        public Rect textSize(Paint p) {
            int l = text_.length();

            Rect r = new Rect();
            p.getTextBounds(text_, 0, l, r);
            return r;
        }
    }

    /**
     * Only the paints are prepared here; backgrounds and layout wait for setTabOrientation.
     */
    public TabController(Context context, AttributeSet attrs) {
        super(context, attrs);
        context_ = context;
        tabs_ = new ArrayList<TabItem>();
        setupTextPaint();
    }

    /**
     * Returns the internal list itself, so adding or removing through it changes what is drawn and
     * hit-tested.
     */
    public ArrayList<TabItem> getTabs(){
        return tabs_;
    }

    public int getMargin() {
        return marginBothEnd_;
    }

    public void setMargin(int margin) {
        marginBothEnd_ = margin;
    }

    public int getCurrentTabIndex() {
        return currentTabIndex_;
    }

    /**
     * Only stores the index; views change only on the next showActiveView call and the drawing on
     * the next redraw.
     */
    public void setCurrentTabIndex(int i) {
        currentTabIndex_ = i;
    }

    void setupTextPaint() {
        activeTextPaint_ = new Paint();
        textPaint_ = new Paint();

        // 22 density-independent pixels are converted to pixels and rounded: density 2.0 gives
        // (int)44.5 = 44, density 1.5 gives (int)33.5 = 33.
        float density = this.getContext().getResources().getDisplayMetrics().density;
        int textSize = (int)(22 * density + 0.5f);

        activeTextPaint_.setTextAlign(Paint.Align.CENTER);
        activeTextPaint_.setFakeBoldText(true);
        activeTextPaint_.setTextSize(textSize);
        activeTextPaint_.setColor(Color.BLACK);

        textPaint_.setTextAlign(Paint.Align.CENTER);
        textPaint_.setTextSize(textSize);
        textPaint_.setFakeBoldText(true);
        // Opaque light grey for inactive tab labels, against black for the active one.
        textPaint_.setColor(0xffaaaaaa);

        activeTextPaint_.setAntiAlias(true);
        textPaint_.setAntiAlias(true);
    }

    /**
     * Returns -1 when the index is outside the list, including when no tabs were added.
     */
    int getCurrentTabId() {
        if (currentTabIndex_ >= 0 && currentTabIndex_ < tabs_.size()) {
            return tabs_.get(currentTabIndex_).getId();
        }
        return -1;
    }

    public void addTabSpec(TabItem item) {
        tabs_.add(item);
    }

    public ArrayList<TabItem> tabs() {
        return tabs_;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Paints every tab in its normal state; the active tab's text is skipped here because it
        // is painted again on top below.
        for (int i = 0; i < tabs_.size(); i++) {
            TabItem item = tabs_.get(i);
            Rect r = tabLayoutStrategy_.getDrawAreaAt(i);

            if (item.backgroundDrawable_ != null) {
                item.backgroundDrawable_.setBounds(r);
                item.backgroundDrawable_.draw(canvas);
            } else {
                tabBackgroundDrawable_.setBounds(r);
                tabBackgroundDrawable_.draw(canvas);
            }

            if (currentTabIndex_ != i) {
                Point textDrawPoint = tabLayoutStrategy_.getTextDrawPointAt(i);
                canvas.drawText(item.getText(), textDrawPoint.x, textDrawPoint.y, textPaint_);
            }
        }

        // Skips the active overlay when the list is empty or the index is beyond the last tab.
        if (tabs_.size() <= currentTabIndex_) return;

        TabItem item = tabs_.get(currentTabIndex_);
        // Drawn after all other tabs so its possibly larger active rectangle covers its
        // neighbours' edges.
        Rect r = tabLayoutStrategy_.getDrawAreaWhenActiveAt(currentTabIndex_);

        if (item.activeBackgroundDrawable_ != null) {
            item.activeBackgroundDrawable_.setBounds(r);
            item.activeBackgroundDrawable_.draw(canvas);
        } else {
            activeTabBackgroundDrawable_.setBounds(r);
            activeTabBackgroundDrawable_.draw(canvas);
        }

        // Uses the same point as an inactive label; the point is measured with the inactive paint,
        // which has the same size.
        Point textDrawPoint = tabLayoutStrategy_.getTextDrawPointAt(currentTabIndex_);
        canvas.drawText(item.getText(), textDrawPoint.x, textDrawPoint.y, activeTextPaint_);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Handling MOVE as well as DOWN lets a drag across the strip switch tabs as the finger
        // passes over them.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // The cast truncates toward zero, so a touch a little inside the leading margin yields
            // 0. Results outside the list are dropped by the range check.
            int tab = tabLayoutStrategy_.getPressedTab(event);
            if (currentTabIndex_ != tab && tab >= 0 && tab < tabs_.size()) {
                currentTabIndex_ = tab;

                // The index change above stays even when this returns false, but views and drawing
                // then keep showing the old tab.
                if (invokeOnTabChangeListener()) {
                    currentView_ = tabs_.get(currentTabIndex_).view_;
                    showActiveView();
                    invalidate();
                }
            }
        }
        // The event is always consumed, so the gesture's later events keep arriving here.
        return true;
    }

    /**
     * The active tab's view becomes VISIBLE and every other becomes GONE, so hidden views take no
     * layout space; tabs without a view are skipped.
     */
    public void showActiveView() {
        for (int i = 0; i < tabs_.size(); i++) {
            TabItem item = tabs_.get(i);
            if (item.view_ != null) {
                item.view_.setVisibility((i == currentTabIndex_) ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setDelegate(Delegate delegate) {
        delegate_ = delegate;
    }

    /**
     * Returns true only when a delegate is set and the current index maps to an id of 0 or more.
     */
    private boolean invokeOnTabChangeListener() {
        if (delegate_ != null) {
            int id = getCurrentTabId();
            if (id >= 0) {
                delegate_.tabControllerDidSelectTab(id);
                return true;
            }
        }
        return false;
    }


    public enum TabOrientation {
        Vertical,
        Horizontal
    }

    public TabOrientation getTabOrientation() {
        return tabOrientation_;
    }

    public void setTabOrientation(TabOrientation orientation) {
        tabOrientation_ = orientation;

        // A holo blue fill whose alpha (0 to 255) is parsed from a string resource;
        // Integer.parseInt throws NumberFormatException if that text is not an integer.
        Drawable activeBackground = new ColorDrawable(ContextCompat.getColor(context_, android.R.color.holo_blue_light));
        activeBackground.setAlpha(Integer.parseInt(getContext().getString(R.string.holo_alpha)));

        // Each call replaces the strategy and both shared backgrounds; the orientations differ
        // only in axis and normal background image.
        switch(orientation) {
            case Vertical:
                tabLayoutStrategy_ = new TabOrientationVerticalStrategy(this);
                tabBackgroundDrawable_ = ResourcesCompat.getDrawable(getResources(), R.drawable.icd_tab_bg_std, null);
                activeTabBackgroundDrawable_ = activeBackground;
                break;
            case Horizontal:
                tabLayoutStrategy_ = new TabOrientationHorizontalStrategy(this);
                tabBackgroundDrawable_ = ResourcesCompat.getDrawable(getResources(), R.drawable.icd_tab_bg_std_land, null);
                activeTabBackgroundDrawable_ = activeBackground;
                break;
        }
    }

    /**
     * Converts between tab indexes and view coordinates along one axis; each call reads the
     * current drawing rect, tab count and margin, so results follow size changes.
     */
    private interface TabOrientationStrategy {
        int getPressedTab(MotionEvent e);
        Rect getDrawAreaAt(int index);
        Rect getDrawAreaWhenActiveAt(int index);
        Point getTextDrawPointAt(int index);
    }

    private class TabOrientationVerticalStrategy implements TabOrientationStrategy {
        private TabController mTabHost;
        public TabOrientationVerticalStrategy(TabController tabHost) {
            super();
            mTabHost = tabHost;
        }

        @Override
        public int getPressedTab(MotionEvent e) {
            Rect clientRect = new Rect();
            mTabHost.getDrawingRect(clientRect);
            // Slot height is the usable height over the tab count: height 500, margin 10 and 4
            // tabs give 120, so y = 250 maps to (250 - 10) / 120 = 2.
            float h = ((float)(clientRect.height() - marginBothEnd_ * 2)) / mTabHost.getTabs().size();
            return (int)((e.getY() - marginBothEnd_) / h);
        }

        @Override
        public Rect getDrawAreaAt(int index) {
            TabItem item = tabs_.get(index);
            Rect clientRect = new Rect();
            mTabHost.getDrawingRect(clientRect);
            // Drawing adds 0.5 to the slot size, unlike hit-testing: 480 / 4 = 120 becomes 120.5,
            // so tab 2 starts at top + 241 + 10. The rectangle then gains one extra pixel on each
            // side plus the tab's expand sizes.
            float h =((float)(clientRect.height() - marginBothEnd_ * 2)) / mTabHost.getTabs().size() + 0.5f;   // +0.5 は切り捨て誤差補正
            float y = clientRect.top + h*index + marginBothEnd_;

            return new Rect(clientRect.left,
                (int)y - 1 - item.drawStartExpandSize_,
                clientRect.right,
                (int)(y + h + 1 + item.drawEndExpandSize_));
        }

        @Override
        public Rect getDrawAreaWhenActiveAt(int index) {
            TabItem item = tabs_.get(index);
            Rect clientRect = new Rect();
            mTabHost.getDrawingRect(clientRect);
            // Same slot as the normal area; only the active expand sizes differ.
            float h =((float)(clientRect.height() - marginBothEnd_ * 2)) / mTabHost.getTabs().size() + 0.5f;   // +0.5 は切り捨て誤差補正
            float y = clientRect.top + h*index + marginBothEnd_;
            return new Rect(
                clientRect.left,
                (int)y - 1 - item.drawStartExpandSizeWhenActive_,
                clientRect.right,
                (int)(y + h + 1 + item.drawEndExpandSizeWhenActive_));
        }

        @Override
        public Point getTextDrawPointAt(int index) {
            // Adding half the text bounds height to the slot centre puts the baseline roughly so
            // the text appears centred.
            Rect b = tabs_.get(index).textSize(textPaint_);
            int yOffset = b.height() / 2;

            Rect clientRect = new Rect();
            mTabHost.getDrawingRect(clientRect);
            float h =((float)(clientRect.height() - marginBothEnd_ * 2)) / mTabHost.getTabs().size() + 0.5f;
            float y = clientRect.top + h*index + marginBothEnd_;

            // Horizontally centred using the width alone, without adding the drawing rect's left
            // offset.
            return new Point(
                (clientRect.right - clientRect.left) / 2 + kTextDrawOffsetWhenTabOrientationVertical,
                (int)(y + h / 2.0f) + yOffset + kTextDrawOffsetWhenTabOrientationVertical);
        }
    }

    private class TabOrientationHorizontalStrategy implements TabOrientationStrategy {
        private TabController mTabHost;
        public TabOrientationHorizontalStrategy(TabController tabHost) {
            super();
            mTabHost = tabHost;
        }

        @Override
        public int getPressedTab(MotionEvent e) {
            Rect clientRect = new Rect();
            mTabHost.getDrawingRect(clientRect);
            // Same mapping as the vertical strategy but along x: width 500, margin 10 and 4 tabs
            // give 120, so x = 130 maps to tab 1.
            float w = ((float)(clientRect.width() - marginBothEnd_ * 2)) / mTabHost.getTabs().size();
            return (int)((e.getX() - marginBothEnd_) / w);
        }

        @Override
        public Rect getDrawAreaAt(int index) {
            TabItem item = tabs_.get(index);
            Rect clientRect = new Rect();
            mTabHost.getDrawingRect(clientRect);
            float w =((float)(clientRect.width() - marginBothEnd_ * 2)) / mTabHost.getTabs().size() + 0.5f ;
            float x = clientRect.left + w*index + marginBothEnd_;

            // Width mirrors the vertical case: one extra pixel each side plus expand sizes, with
            // the 0.5-enlarged slot.
            Rect r = new Rect(
                (int)x - 1 - item.drawStartExpandSize_,
                clientRect.top,
                (int)(x + w) + 1 + item.drawEndExpandSize_,
                clientRect.bottom);
            return r;
        }

        @Override
        public Rect getDrawAreaWhenActiveAt(int index) {
            TabItem item = tabs_.get(index);
            Rect clientRect = new Rect();
            mTabHost.getDrawingRect(clientRect);
            float w =((float)(clientRect.width() - marginBothEnd_ * 2)) / mTabHost.getTabs().size() + 0.5f ;
            float x = clientRect.left + w*index + marginBothEnd_;
            // Here the whole right-hand sum is truncated at once, which gives the same result as
            // the normal area because the added terms are integers.
            Rect r = new Rect(
                (int)x-1-item.drawStartExpandSizeWhenActive_,
                clientRect.top,
                (int)(x + w+1 +item.drawEndExpandSizeWhenActive_),
                clientRect.bottom);
            return r;
        }

        @Override
        public Point getTextDrawPointAt(int index) {
            Rect b = tabs_.get(index).textSize(textPaint_);
            int yOffset = b.height() / 2;

            Rect clientRect = new Rect();
            mTabHost.getDrawingRect(clientRect);
            float w =((float)(clientRect.width() - marginBothEnd_ * 2)) / mTabHost.getTabs().size() + 0.5f ;
            float x = clientRect.left + w*index + marginBothEnd_;

            // Each label is centred in its own slot along x, and vertically in the view's height
            // plus half the text bounds height.
            return new Point((int)(x + w / 2.0f), (clientRect.bottom - clientRect.top) / 2 + yOffset);
        }
    }

}
