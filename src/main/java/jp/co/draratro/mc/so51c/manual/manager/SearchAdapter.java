/*
 * Runs a full-text search over the search table and turns each hit into a SearchResultItem, made
 * of the matching page from BookManager and the stored text with the words colored by
 * SearchEngine. search() fills and sorts the list and notifies the ListView. getView then draws
 * each row with text sizes scaled by the menu font scale in AppSetting.
 */
package jp.co.draratro.mc.so51c.manual.manager;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import jp.co.draratro.mc.so51c.manual.AppDelegate;
import jp.co.draratro.mc.so51c.manual.R;
import jp.co.draratro.mc.so51c.manual.model.PageInterface;
import jp.co.draratro.mc.so51c.manual.model.SearchResultItem;

/**
 * 全文検索の結果(ページとヒット箇所を色付けした本文)を一覧にするアダプタ
 */
public class SearchAdapter extends BaseAdapter {
    private static final String kSearchQuery = "SELECT contents_id, text FROM search WHERE ";

    private Context context_;
    private AppDelegate appDelegate_;
    private LayoutInflater layoutInflater_;
    private ArrayList<SearchResultItem> items_ = new ArrayList<SearchResultItem>();

    public SearchAdapter(Context context, AppDelegate appDelegate) {
        context_ = context;
        appDelegate_ = appDelegate;
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void search(String word, SQLiteDatabase db) {
        items_.clear();

        ArrayList<String> words = new ArrayList<String>(Arrays.asList(word.trim().split("[\\s\u3000]+")));
        words.remove("");
        if (words.isEmpty()) {
            notifyDataSetChanged();
            return;
        }

        StringBuilder query = new StringBuilder(kSearchQuery);
        // One LIKE per word, joined by AND, so a row must contain every word, and the words are
        // bound as parameters; two words give "... WHERE text LIKE '%' || ? || '%' AND text LIKE
        // '%' || ? || '%'".
        for (int i = 0; i < words.size(); i++) {
            query.append(i == 0 ? "" : " AND ").append("text LIKE '%' || ? || '%'");
        }

        BookManager bookManager = new BookManager(context_, appDelegate_);
        SearchEngine searchEngine = new SearchEngine();

        Cursor cursor = db.rawQuery(query.toString(), words.toArray(new String[0]));
        while (cursor.moveToNext()) {
            PageInterface page = bookManager.pageForFilename(cursor.getString(0));
            // Rows whose contents id maps to no page are dropped, so getCount can be lower than
            // the number of matching database rows.
            if (page != null) {
                items_.add(new SearchResultItem(page, searchEngine.getColorUpString(cursor.getString(1), words)));
            }
        }
        cursor.close();

        final PageInterface.Comparator byPage = new PageInterface.Comparator();
        // Results are ordered by page through PageInterface.Comparator, not in database row order.
        Collections.sort(items_, (a, b) -> byPage.compare(a.page(), b.page()));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items_.size();
    }

    @Override
    public Object getItem(int position) {
        return items_.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.search_list_item, parent, false);
        }

        SearchResultItem item = items_.get(position);
        Resources resources = context_.getResources();
        // getDimension gives pixels, and dividing by density turns them back into
        // density-independent units, because setTextSize(float) reads its number as scaled pixels.
        // For example, 32 px at density 2 with font scale 1.5 gives 32 × 0.75 = 24.
        float scale = appDelegate_.appSetting().menuFontScale() / resources.getDisplayMetrics().density;

        TextView titleView = (TextView) convertView.findViewById(R.id.title_text_view);
        titleView.setText(item.page().title());
        titleView.setTextSize(resources.getDimension(R.dimen.search_list_item_title_size) * scale);

        TextView bodyView = (TextView) convertView.findViewById(R.id.body_text_view);
        bodyView.setText(item.colorUpText());
        bodyView.setTextSize(resources.getDimension(R.dimen.search_list_item_body_size) * scale);

        return convertView;
    }
}
