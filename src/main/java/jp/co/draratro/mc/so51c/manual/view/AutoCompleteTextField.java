/*
 * Text field that suggests index_menu titles from a SQLite database as the user types. init must
 * be called first, since search queries database_, which stays null until then, and the database
 * is closed when the view leaves the window. Typing runs the adapter's filter, which calls search,
 * then swaps the returned list into items_ and refreshes the dropdown. Tapping a suggestion passes
 * its title to the delegate.
 */
package jp.co.draratro.mc.so51c.manual.view;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.LinkedList;

import jp.co.draratro.mc.so51c.manual.AppDelegate;
import jp.co.draratro.mc.so51c.manual.R;
import jp.co.draratro.mc.so51c.manual.cocoa.NSMutableArray;

public class AutoCompleteTextField extends AutoCompleteTextView {
    private static final String TAG = "UIAutoCompleteTextField";
    /**
     * Matches rows whose phonetic or title starts with the typed text; the same text is bound to
     * both placeholders, and any % or _ it contains still acts as a LIKE wildcard.
     */
    private static final String kMachSearchQueryFormat = "SELECT DISTINCT title, phonetic FROM index_menu WHERE phonetic LIKE ? || '%' OR title LIKE ? || '%'";
    private NSMutableArray items_;
    private SQLiteDatabase database_;
    private LayoutInflater inflater_;
    private Delegate delegate_;


    public interface Delegate {
        void autoCompleteTextFieldDidClickListItem(AutoCompleteTextField autoCompleteTextField, String listItem);
    }

    public void init(AppDelegate del) {
        // Opened read-only, so the field only ever reads the index and never changes it.
        database_ = SQLiteDatabase.openDatabase(del.menuDatabasePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (database_ != null) database_.close();
    }

    public void setDelegate(Delegate delegate) {
        delegate_ = delegate;
    }

    public AutoCompleteTextField(Context context) {
        this(context, null);
    }

    public AutoCompleteTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items_ = new NSMutableArray();
        // A threshold of 1 starts suggesting after the first character typed.
        setThreshold(1);
        setAdapter(new Adapter());
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // Reads items_ at click time, so the title matches the list currently shown.
                String listItem = (String) getAdapter().getItem(i);
                if (delegate_ != null)
                    delegate_.autoCompleteTextFieldDidClickListItem(AutoCompleteTextField.this, listItem);
            }
        });
    }

    public class Adapter extends BaseAdapter implements Filterable {
        @Override
        public int getCount() {
            return items_.count();
        }

        @Override
        public Object getItem(int position) {
            return items_.objectAtIndex(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = inflater_.inflate(R.layout.autocomplete_list_item, viewGroup, false);
                convertView.setTag(position);
            }
            TextView t = (TextView) convertView.findViewById(android.R.id.text1);
            // Lets long titles wrap instead of being cut to one line.
            t.setSingleLine(false);
            t.setText((String) items_.objectAtIndex(position));

            return convertView;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    // A null constraint yields results with null values, which publishResults
                    // ignores, so the current list is kept.
                    if (charSequence != null) {
                        NSMutableArray results = search(charSequence.toString());
                        // search returns null for empty text, no rows or any exception; turning
                        // that into an empty list clears the dropdown instead of keeping stale
                        // entries.
                        if(results==null)results=new NSMutableArray();
                        FilterResults fr = new FilterResults();
                        fr.values = results;
                        fr.count = results.count();
                        return fr;
                    } else {
                        return new FilterResults();
                    }
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // the list that the adapter reads changes here, on the UI thread
                    if (filterResults != null && filterResults.values != null) {
                        items_ = (NSMutableArray) filterResults.values;
                        notifyDataSetChanged();
                    }
                }
            };
        }
    }


    public NSMutableArray search(String text) {
        // Empty input returns null instead of matching every row through the bare % pattern.
        if(text.isEmpty())return null;

        LinkedList<String> phoneticList = new LinkedList<String>();
        LinkedList<String> titleList = new LinkedList<String>();
        NSMutableArray result = new NSMutableArray();
        Cursor c = null;
        try {
            //0:title, 1:phonetic
            c = database_.rawQuery(kMachSearchQueryFormat, new String[]{text, text});
            boolean isEOF = c.moveToFirst();
            // moveToFirst returns false when the query returned no rows, so both checks lead to
            // the same null result.
            if (!isEOF || c.getCount() == 0) return null;

            do {
                String title = c.getString(0);
                String phonetic = c.getString(1);
                // Single-character titles are skipped, and only the first row for each phonetic
                // value is kept, in cursor order.
                if (title.length() > 1 && !phoneticList.contains(phonetic)) {
                    phoneticList.add(phonetic);
                    // Strips a trailing parenthesised number, so "Camera(2)" becomes "Camera", and
                    // the check below merges it with an earlier "Camera(1)" into one entry.
                    title = title.replaceAll("\\(\\d+\\)$", "");
                    if(!titleList.contains(title)){
                        titleList.add(title);
                        result.addObject(title);
                    }
                }
            } while (c.moveToNext());
        } catch (Exception e) {
            // Any failure, including a null database_ when init was never called, gives null,
            // which the filter turns into an empty list.
            return null;
        } finally {
            // The cursor is closed on every path, including the early null return inside the try.
            if (c != null) c.close();
        }
        return result;
    }
}
