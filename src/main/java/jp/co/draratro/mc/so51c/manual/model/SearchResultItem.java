/*
 * Pairs a matched page with the highlighted snippet shown for it in search results.
 */
package jp.co.draratro.mc.so51c.manual.model;

import android.text.SpannableString;

public class SearchResultItem {
    private PageInterface page_;
    private SpannableString colorUpText_;
    /**
     * colorUpText is the SpannableString type that SearchEngine.getColorUpString returns.
     */
    public SearchResultItem(PageInterface page, SpannableString colorUpText) {
        page_ = page;
        colorUpText_ = colorUpText;
    }

    public PageInterface page() {
        return page_;
    }

    public SpannableString colorUpText() {
        return colorUpText_;
    }
}
