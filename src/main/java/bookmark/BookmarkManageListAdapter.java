/*
 * Holds the bookmark rows of a manage list. Rows can be removed and put back, inserted anywhere,
 * and read back either as all bookmark items in row order or as only the checked ones. Putting a
 * row back relies on removedPosition, which only the latest removeEntryAt sets, so an undo belongs
 * to the most recent removal. Every change calls notifyDataSetChanged, and row views take their
 * text sizes from the current ViewSettings.
 */
package bookmark;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.adapter.BaseDataAdapter;

import info.zalmenex.android.tuboroid.core.data.common.BookmarkItem;
import info.zalmenex.android.tuboroid.core.data.common.BookmarkRowBinder;
import info.zalmenex.android.tuboroid.core.data.common.ViewSettings;

import java.util.ArrayList;

import jp.emprise.android.x2chGear.R;

/**
 * The bookmarks in their stored order, for moving rows by hand and checking rows for deletion.
 */
public class BookmarkManageListAdapter extends BaseDataAdapter<BookmarkRowBinder> {
    private final Activity activity;
    private ViewSettings viewSettings;
    /**
     * Where the last removed entry stood; restoreEntry puts it back there.
     */
    private int removedPosition = 0;

    public BookmarkManageListAdapter(Activity activity, ViewSettings viewSettings) {
        this.activity = activity;
        this.viewSettings = viewSettings;
    }

    public void setEntries(ArrayList<BookmarkRowBinder> entries) {
        setItems(entries);
    }

    public BookmarkRowBinder removeEntryAt(int position) {
        BookmarkRowBinder entry = getItems().remove(position);
        removedPosition = position;
        notifyDataSetChanged();
        return entry;
    }

    /**
     * The position is clamped to the list.
     */
    public void insertEntryAt(int position, BookmarkRowBinder entry) {
        // getCount is read before the add. Example: with 5 rows, position 9 gives index 5, which
        // is the end, and position -2 gives index 0.
        int index = Math.max(0, Math.min(position, getCount()));
        getItems().add(index, entry);
        notifyDataSetChanged();
    }

    public void restoreEntry(BookmarkRowBinder entry) {
        insertEntryAt(removedPosition, entry);
    }

    public ArrayList<BookmarkItem> getBookmarkList() {
        ArrayList<BookmarkItem> list = new ArrayList<BookmarkItem>();
        for (BookmarkRowBinder entry : getItems()) {
            // Only each row's item is kept, in the current row order, so the result reflects any
            // rows moved by hand.
            list.add(entry.item);
        }
        return list;
    }

    /**
     * The items whose delete toggle is on.
     */
    public ArrayList<BookmarkItem> getCheckedBookmarks() {
        ArrayList<BookmarkItem> list = new ArrayList<BookmarkItem>();
        for (BookmarkRowBinder entry : getItems()) {
            // A row's expanded flag serves as its delete check; with no checked rows the result is
            // an empty list.
            if (entry.expanded) {
                list.add(entry.item);
            }
        }
        return list;
    }

    public void setViewSettings(ViewSettings viewSettings) {
        this.viewSettings = viewSettings;
        notifyDataSetChanged();
    }

    @Override
    protected View createView(BookmarkRowBinder item) {
        // A new row view is inflated without a parent; bindView fills it afterwards.
        return activity.getLayoutInflater().inflate(R.layout.list_item_bookmark_info_manage_list, null);
    }

    @Override
    protected View bindView(View view, BookmarkRowBinder item, ViewGroup parent) {
        // The text sizes are set after bindRow, so the current ViewSettings decide them whatever
        // the binder set.
        item.bindRow(view);
        ((TextView) view.findViewById(R.id.bookmark_board_name)).setTextSize(viewSettings.textSize);
        ((TextView) view.findViewById(R.id.bookmark_thread_name)).setTextSize(viewSettings.titleSize);
        ((TextView) view.findViewById(R.id.bookmark_search_keyword)).setTextSize(viewSettings.textSize);
        return view;
    }
}
