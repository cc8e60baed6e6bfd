/*
 * Keeps back-navigation history as a stack of PageHistory entries that can be written to and
 * rebuilt from a Parcel with its order kept. Entries with a null url are never stored.
 */
package jp.co.draratro.mc.so51c.manual.manager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Stack;

import jp.co.draratro.mc.so51c.manual.model.PageHistory;

public class PageHistoryManager implements Parcelable {
    public PageHistoryManager(){
        super();
    }

    private Stack<PageHistory> histories_ = new Stack<PageHistory>();

    public void pushHistory(PageHistory history){
        if (history.url()==null){
            return;
        }
        histories_.push(history);
    }

    /**
     * Like peekHistory, this throws EmptyStackException on an empty stack, so check canGoBack
     * first.
     */
    public PageHistory popHistry(){
        return histories_.pop();
    }

    public boolean isEmpty(){
        return histories_.isEmpty();
    }

    public PageHistory peekHistory(){
        return histories_.peek();
    }

    public void clearHistory(){
        histories_.removeAll(histories_);
    }

    public boolean canGoBack(){
        return !isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes bottom to top; readList appends in the same order, so the rebuilt stack has the
        // same top. Each PageHistory must be a type Parcel can write as a value.
        parcel.writeList(histories_);
    }

    protected PageHistoryManager(Parcel in) {
        histories_ = new Stack<PageHistory>();
        in.readList(histories_, PageHistory.class.getClassLoader());
    }

    public static final Parcelable.Creator<PageHistoryManager> CREATOR = new Parcelable.Creator<PageHistoryManager>() {
        @Override
        public PageHistoryManager createFromParcel(Parcel in) {
            return new PageHistoryManager(in);
        }

        @Override
        public PageHistoryManager[] newArray(int size) {
            return new PageHistoryManager[size];
        }
    };
}
