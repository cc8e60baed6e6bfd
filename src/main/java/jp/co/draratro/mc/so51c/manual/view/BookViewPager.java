/*
 * A ViewPager that shows the book as one PageView per page, using 1-based page numbers toward
 * callers and 0-based pager positions inside. The inner Adapter creates a PageView for each
 * position the pager asks for, loads that page's URL and records the view in pageViews_, removing
 * it again on destroy. A requested anchor or y offset is stored as pending and is applied at once
 * if the target page has already loaded, or later in webviewDidFinishLoad. PageView callbacks are
 * forwarded to this pager's Delegate.
 */
package jp.co.draratro.mc.so51c.manual.view;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.co.draratro.mc.so51c.manual.AppSetting;
import jp.co.draratro.mc.so51c.manual.manager.BookManager;
import jp.co.draratro.mc.so51c.manual.model.PageInterface;

/**
 * One PageView a page of the book; paging by swipe, by the bottom bar and by page number.
 */
public class BookViewPager extends ViewPager implements PageView.Delegate {

    public interface Delegate {
        void contentsViewPagerWillChangePage(BookViewPager pager, int pageNumber);

        void contentsViewPagerDidChangePage(BookViewPager pager, int pageNumber);

        boolean contentsViewPagerShouldStartLoadWithRequest(BookViewPager pager, PageView view, String urlString);

        void contentsViewPagerDidTapImage(BookViewPager pager, String urlPath);

        void contentsViewPagerDidChangeTextZoomForPinchAction(BookViewPager pager, int zoom);

        void contentsViewPagerDidFinishLoadInternalLink(BookViewPager pager, PageView view, String urlString, PointF scrollPoint);
    }

    private Activity activity_;
    private BookManager bookManager_;
    private AppSetting appSetting_;
    private Delegate delegate_;
    /**
     * Holds only the pages the ViewPager keeps alive right now, keyed by 0-based position; a
     * missing key means that page has no view.
     */
    private SparseArray<PageView> pageViews_ = new SparseArray<PageView>();

    // where to scroll a page to once it has loaded: an anchor or a y position
    private int pendingPosition_ = -1;
    private String pendingAnchor_;
    private float pendingY_;

    public BookViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAppSetting(AppSetting appSetting) {
        appSetting_ = appSetting;
    }

    public void setDelegate(Delegate delegate) {
        delegate_ = delegate;
    }

    /**
     * Call setAppSetting first, since every page the adapter creates reads appSetting_ for its
     * text zoom.
     */
    public void setupViews(Activity activity, BookManager bookManager) {
        activity_ = activity;
        bookManager_ = bookManager;
        setAdapter(new Adapter());
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (delegate_ != null) {
                    // Both delegate calls come here, after the pager has already moved, with the
                    // position converted to a 1-based page number.
                    delegate_.contentsViewPagerWillChangePage(BookViewPager.this, position + 1);
                    delegate_.contentsViewPagerDidChangePage(BookViewPager.this, position + 1);
                }
            }
        });
    }

    public void setCurrentPage(PageInterface page, String anchor) {
        setCurrentPage(page, anchor, false);
    }

    public void setCurrentPage(PageInterface page, String anchor, boolean animated) {
        if (page == null) {
            return;
        }
        pendingAnchor_ = anchor;
        pendingY_ = 0.0f;
        // Page numbers start at 1 while pager positions start at 0, so page 5 is position 4.
        showPage(page.number() - 1, animated);
    }

    public void setCurrentPage(PageInterface page, float y) {
        if (page == null) {
            return;
        }
        pendingAnchor_ = null;
        pendingY_ = y;
        showPage(page.number() - 1, false);
    }

    private void showPage(int position, boolean animated) {
        // Recorded before setCurrentItem; if the page's view has not loaded yet,
        // webviewDidFinishLoad applies the scroll later.
        pendingPosition_ = position;
        setCurrentItem(position, animated);

        PageView view = pageViews_.get(position);
        if (view != null && view.isLoaded()) {
            scrollToPendingPosition(view);
        }
    }

    private void scrollToPendingPosition(PageView view) {
        // Ignores views other than the pending one, so a neighbouring page that finishes loading
        // does not consume the pending scroll.
        if (pendingPosition_ < 0 || pageViews_.get(pendingPosition_) != view) {
            return;
        }
        pendingPosition_ = -1;
        if (pendingAnchor_ != null) {
            view.scrollToAnchor(pendingAnchor_);
        } else if (pendingY_ > 0.0f) {
            view.scrollToUsingJs(0, (int) (pendingY_ * view.getScale()));
        }
    }

    public int currentPage() {
        return getCurrentItem() + 1;
    }

    public PageView currentView() {
        return pageViews_.get(getCurrentItem());
    }

    /**
     * No bounds check here; setCurrentItem keeps the position within 0 to count - 1.
     */
    public void goBack() {
        setCurrentItem(getCurrentItem() - 1, true);
    }

    public void goForward() {
        setCurrentItem(getCurrentItem() + 1, true);
    }

    public void setTextZoom(int textZoom) {
        for (int i = 0; i < pageViews_.size(); i++) {
            // Only live pages are updated; pages created later take their zoom from appSetting_
            // instead.
            pageViews_.valueAt(i).getSettings().setTextZoom(textZoom);
        }
    }

    private class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            // With no book manager yet the count is zero, so the pager shows nothing before
            // setupViews.
            return bookManager_ == null ? 0 : bookManager_.numberOfPages();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PageView view = new PageView(getContext());
            view.setParentActivity(activity_);
            view.setDelegate(BookViewPager.this);
            view.getSettings().setTextZoom(appSetting_.textZoom());
            view.linkJSInterface();
            view.setActionSelectListener(new ActionSelectListener() {
                @Override
                public void onClick(String menuTitle, final String selectedText) {
                    activity_.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Moved onto the UI thread before the web search activity is started.
                            searchInWeb(selectedText);
                        }
                    });
                }
            });
            // Position is 0-based while pageForNumber expects a page number, hence position + 1.
            view.loadUrl(bookManager_.pageForNumber(position + 1).url());
            container.addView(view);
            pageViews_.put(position, view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Removed from the map before the view is destroyed, so no lookup in pageViews_
            // returns a destroyed view.
            pageViews_.remove(position);
            ((PageView) object).destroy();
        }
    }

    private void searchInWeb(String text) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, text);
        try {
            activity_.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // __MARK__ -- PageView.Delegate --

    @Override
    public boolean webviewShouldStartLoadWithRequest(PageView webView, String url) {
        // With no delegate every load is allowed; otherwise the delegate decides.
        return delegate_ == null || delegate_.contentsViewPagerShouldStartLoadWithRequest(this, webView, url);
    }

    @Override
    public void webviewDidStartLoad(PageView webView) {
    }

    @Override
    public void webviewDidFinishLoad(PageView webView) {
        // This is where a scroll requested before the page had loaded finally takes effect.
        scrollToPendingPosition(webView);
    }

    @Override
    public void webviewDidFailLoadWithError(PageView webView, int code) {
    }

    @Override
    public void webviewDidTapImage(WebView webView, String url) {
        if (delegate_ != null) {
            delegate_.contentsViewPagerDidTapImage(this, url);
        }
    }

    @Override
    public void webviewDidChangeTextZoomForPinchAction(WebView webView, int textZoom) {
        // A pinch on one page resizes the text on all live pages before the delegate hears of it.
        setTextZoom(textZoom);
        if (delegate_ != null) {
            delegate_.contentsViewPagerDidChangeTextZoomForPinchAction(this, textZoom);
        }
    }

    @Override
    public void webViewDidFinishLoadInternalLink(PageView webView, String anchor, PointF scrollPoint) {
        if (delegate_ != null) {
            delegate_.contentsViewPagerDidFinishLoadInternalLink(this, webView, anchor, scrollPoint);
        }
    }
}
