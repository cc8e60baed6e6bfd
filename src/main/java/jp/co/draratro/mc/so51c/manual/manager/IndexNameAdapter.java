/*
 * Feeds a list view with an index tree read from a menu table, flattened so each entry is followed
 * by its descendants, and lets a fast-scroll bar jump by index key. Rows load once in the
 * constructor; createIndexer must run before the section methods, whose fields are null until
 * then. Entries without contents use a disabled layout and report not enabled.
 */
package jp.co.draratro.mc.so51c.manual.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.co.draratro.mc.so51c.manual.AppSetting;
import jp.co.draratro.mc.so51c.manual.R;
import jp.co.draratro.mc.so51c.manual.model.MenuModel;

public class IndexNameAdapter extends BaseAdapter implements SectionIndexer {

    private ArrayList<MenuModel> items_;
    private String[] sections_;
    /**
     * Maps each index key to the position of its first entry in items_.
     */
    private HashMap<String, Integer> indexer_;
    private Context context_;
    private LayoutInflater layoutInflater_;
    private AppSetting appSetting_;

    public IndexNameAdapter(Context context, SQLiteDatabase db, String table, int parent, AppSetting appSetting) {
        context_ = context;
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items_ = new ArrayList<MenuModel>();
        appSetting_ = appSetting;

        setupItems(db, table, parent);
    }

    /**
     * Queries one parent's children and recurses into each child that has children right after
     * adding it, giving depth-first order: rows A (with child A1) and B become A, A1, B. Each
     * cursor is closed here; the database stays open for the caller.
     */
    private void setupItems(SQLiteDatabase db, String table, int parent) {
        Cursor c = db.query(table, new String[] { "id", "parent", "position", "hierarchy", "title", "indexer", "has_contents", "has_child", "contents_id" }, "parent=" + parent, null, null, null, null);
        while (c.moveToNext()) {
            MenuModel item = new MenuModel(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getString(4), null, c.getString(5), c.getInt(6)==1,
                    c.getInt(7)==1, c.getString(8), MenuModel.kDatabaseTypeIndex);

            items_.add(item);

            if (item.hasChild()) {
                setupItems(db, table, item.getPrimaryKey());
            }
        }
        c.close();
    }

    public void createIndexer() {
        indexer_ = new HashMap<String, Integer>();

        // Walking backwards lets earlier positions overwrite later ones, so each key keeps its
        // first position: keys a, b, a store a=2, then b=1, then a=0.
        for ( int i = items_.size() - 1; i>=0 ; i--) {
            indexer_.put(items_.get(i).getIndexer(), i);
        }

        List<String> keys = new ArrayList<String>();
        Set<String> keySet = indexer_.keySet();
        Iterator<String> it = keySet.iterator();

        while (it.hasNext()) {
            keys.add(it.next());
        }

        // Sections are the distinct keys in natural String order, which need not match list order.
        Collections.sort(keys);
        sections_ = new String[keys.size()];
        keys.toArray(sections_);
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
        View view;
        MenuModel item = items_.get(position);

        // A fresh view is inflated each call, with the layout chosen by hasContents.
        if (item.hasContents() == true) {
            view = layoutInflater_.inflate(R.layout.index_list_item, null);
        } else {
            view = layoutInflater_.inflate(R.layout.index_list_item_disable, null);
        }

        TextView textView = (TextView)view.findViewById(android.R.id.text1);
        textView.setText(item.getTitle());
        // Hierarchy 1 or below gets no indent; hierarchy 3 gets twice the indent dimension, added
        // to the left padding.
        int indent = item.getHierarchy()-1;
        if (indent <= 0) {
            indent = 0;
        } else {
            indent = indent * context_.getResources().getDimensionPixelSize(R.dimen.list_view_item_indent);
        }
        int paddingLeftAndRight = context_.getResources().getDimensionPixelSize(R.dimen.list_view_item_left_and_right_padding);
        int paddingTopAndBottom = context_.getResources().getDimensionPixelSize(R.dimen.list_view_item_top_and_bottom_padding);
        textView.setPadding(indent+paddingLeftAndRight,paddingTopAndBottom,paddingLeftAndRight,paddingTopAndBottom);
        // getDimension returns pixels; dividing by density and scaling by menuFontScale gives the
        // size passed to setTextSize: 32 px at density 2.0 with scale 1.5 gives 24.
        textView.setTextSize(context_.getResources().getDimension(R.dimen.menu_text_size)*appSetting_.menuFontScale()/context_.getResources().getDisplayMetrics().density);
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        MenuModel item = items_.get(position);
        if (item.hasContents() == false) {
            return false;
        }
        return true;
    }

    @Override
    public int getPositionForSection(int section) {

        // Sections and the map hold the same keys, so this returns the key's first position; a
        // section outside the array throws.
        String letter = sections_[section];
        return indexer_.get(letter);
    }

    @Override
    public Object[] getSections() {
        return sections_;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }
}
