/*
 * Shows bookmark items in a SortedListAdapter, picking one of three row layouts by kind and
 * letting each item bind its own row with the current ViewSettings. The filterEnabled flag chosen
 * by setFilterEnabled is reused by every filter pass, and while it is on, thread bookmarks that
 * are not active are left out. sortItems and findFilledItems run a pass with a callback and hand a
 * derived list to a listener without changing the rows shown.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.SortedListAdapter;

import info.zalmenex.android.tuboroid.core.data.common.BookmarkItem;
import info.zalmenex.android.tuboroid.core.data.common.ViewSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.emprise.android.x2chGear.R;

/**
 * Board, thread and search bookmarks, each kind in its own row layout.
 */
public class BookmarkListAdapter extends SortedListAdapter<BookmarkItem> {
    /**
     * These values double as getItemViewType results, so they must stay within 0 to
     * getViewTypeCount() - 1.
     */
    private static final int TYPE_BOARD = 0;
    private static final int TYPE_THREAD = 1;
    private static final int TYPE_SEARCH = 2;

    /**
     * Boards by name, then threads (active first, then newest first), then searches by keyword.
     */
    private static final Comparator<BookmarkItem> AUTO_ORDER = new Comparator<BookmarkItem>() {
        @Override
        public int compare(BookmarkItem a, BookmarkItem b) {
            // Kind decides first: board 0, thread 1, search 2. A search against a board gives
            // compare(2, 0) > 0, so the board comes first.
            int kind = Integer.compare(typeOf(a), typeOf(b));
            if (kind != 0) {
                return kind;
            }
            // Past the kind check both items are the same kind, so b is a board too.
            if (a.isBoard()) {
                return compareText(a.getBoard().boardName, b.getBoard().boardName);
            }
            if (a.isThread()) {
                boolean activeA = a.getThread().isActive();
                boolean activeB = b.getThread().isActive();
                // Active beats inactive: activeA true and activeB false gives -1, so a comes
                // first.
                if (activeA != activeB) {
                    return activeA ? -1 : 1;
                }
                // The arguments are swapped for descending order. With a = 200 and b = 100,
                // Long.compare(100, 200) is -1, so thread 200 is placed first.
                return Long.compare(b.getThread().threadId, a.getThread().threadId);
            }
            // Only search bookmarks reach this line.
            return compareText(a.getSearchKey().keyword, b.getSearchKey().keyword);
        }
    };

    private ViewSettings viewSettings;
    /**
     * Kept so that sortItems and findFilledItems pass the same flag and filter as the shown list.
     */
    private boolean filterEnabled = false;

    public BookmarkListAdapter(Activity activity, ViewSettings viewSettings) {
        super(activity);
        this.viewSettings = viewSettings;
    }

    public void applyViewSettings(ViewSettings viewSettings) {
        this.viewSettings = viewSettings;
        notifyDataSetChanged();
    }

    /**
     * When on, only boards, searches and threads with unread messages are shown.
     */
    public void setFilterEnabled(boolean on) {
        filterEnabled = on;
        // Hands the base class the flag together with the matching filter, which is null when the
        // flag is off.
        applyFilterWithFlag(on, activeFilter(), null);
    }

    /**
     * Hands a sorted copy of every bookmark to the listener, on the adapter worker. The shown
     * list keeps its order.
     */
    public void sortItems(final OnBookmarkSortListener listener) {
        applyFilterWithCallback(filterEnabled, new ResultCallback<BookmarkItem>() {
            @Override
            public void accept(ArrayList<BookmarkItem> items) {
                // Sorting a copy leaves the list handed over by the base class in its order.
                ArrayList<BookmarkItem> sorted = new ArrayList<BookmarkItem>(items);
                Collections.sort(sorted, AUTO_ORDER);
                listener.onItemsSelected(sorted);
            }
        }, activeFilter(), null);
    }

    /**
     * Hands the thread bookmarks whose thread is dropped to the listener, on the adapter worker.
     */
    public void findFilledItems(final OnBookmarkDeleteListener listener) {
        applyFilterWithCallback(filterEnabled, new ResultCallback<BookmarkItem>() {
            @Override
            public void accept(ArrayList<BookmarkItem> items) {
                ArrayList<BookmarkItem> filled = new ArrayList<BookmarkItem>();
                for (BookmarkItem item : items) {
                    if (item.isThread() && item.getThread().isDropped()) {
                        filled.add(item);
                    }
                }
                listener.onItemsSelected(filled);
            }
        }, activeFilter(), null);
    }

    private ItemFilter<BookmarkItem> activeFilter() {
        // null stands for no filter, and both filter passes hand it on unchanged.
        if (!filterEnabled) {
            return null;
        }
        return new ItemFilter<BookmarkItem>() {
            @Override
            public boolean test(BookmarkItem item) {
                // Boards and searches always pass. Threads pass only when active.
                return !item.isThread() || item.getThread().isActive();
            }
        };
    }

    private static int typeOf(BookmarkItem item) {
        // A null item is counted as a board, so getItemViewType always returns a valid type.
        if (item == null || item.isBoard()) {
            return TYPE_BOARD;
        }
        return item.isThread() ? TYPE_THREAD : TYPE_SEARCH;
    }

    private static int compareText(String a, String b) {
        // null compares as the empty string, so a missing name sorts before any nonempty name (""
        // before "a").
        return (a == null ? "" : a).compareTo(b == null ? "" : b);
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ values, because the list reuses row views per type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return typeOf(getItemAt(position));
    }

    @Override
    protected View createView(BookmarkItem item) {
        int layout;
        switch (typeOf(item)) {
        case TYPE_THREAD:
            layout = R.layout.list_item_thread_info;
            break;
        case TYPE_SEARCH:
            layout = R.layout.list_item_search_key;
            break;
        default:
            layout = R.layout.list_item_bookmark_board;
            break;
        }
        // Inflated with no parent. bindView fills it afterwards.
        return activity.getLayoutInflater().inflate(layout, null);
    }

    @Override
    protected View bindView(View view, BookmarkItem item, ViewGroup parent) {
        // The item fills its own row and returns the view to show.
        return item.bindView(view, viewSettings);
    }

    public interface OnBookmarkSortListener {
        void onItemsSelected(ArrayList<BookmarkItem> items);
    }

    public interface OnBookmarkDeleteListener {
        void onItemsSelected(ArrayList<BookmarkItem> items);
    }
}
