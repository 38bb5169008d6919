package info.zalmenex.android.tuboroid.core.data.common;

import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.x2ch.Find2chKeyInfo;

import java.sql.Date;

import jp.emprise.android.x2chGear.R;

public class SearchBookmarkItem extends BookmarkItem {
    /**
     * One placeholder key shared by every search bookmark, since a search has no board or thread.
     * Because ThreadKey equality compares all four fields, any two search items have equal keys.
     */
    private static ThreadKey DUMMY_KEY = new ThreadKey("__SEARCH_DUMMY", "__", 0, 0);

    private Find2chKeyInfo searchKey;

    public SearchBookmarkItem(Find2chKeyInfo key) {
        // Stores a new Find2chKeyInfo made by the copy constructor, not the caller's object.
        searchKey = new Find2chKeyInfo(key);
    }

    public SearchBookmarkItem(Cursor c) {
        searchKey = Find2chKeyInfo.fromCursor(c);
    }

    @Override
    public long getId() {
        // Every search bookmark reports id 0.
        return 0;
    }

    @Override
    public boolean isBoard() {
        return false;
    }

    @Override
    public boolean isThread() {
        return false;
    }

    @Override
    public boolean isSearch() {
        return true;
    }

    @Override
    public BoardInfo getBoard() {
        return null;
    }

    @Override
    public ThreadInfo getThread() {
        return null;
    }

    @Override
    public Find2chKeyInfo getSearchKey() {
        return searchKey;
    }

    @Override
    public ThreadKey getKey() {
        return DUMMY_KEY;
    }

    @Override
    public String getPath() {
        // The path is the search's keywordUri, not a board or thread URL.
        return searchKey.keywordUri;
    }

    @Override
    public View bindView(View view, ViewSettings viewSettings) {
        // The view must be a LinearLayout, otherwise this cast throws ClassCastException.
        LinearLayout row = (LinearLayout) view;

        Find2chKeyInfo key = getSearchKey();
        // prevTime is taken as seconds and widened to long before multiplying by 1000. This keeps
        // the millisecond value from overflowing an int, so 1,700,000,000 seconds becomes
        // 1,700,000,000,000 milliseconds. java.sql.Date is used here as a java.util.Date.
        java.util.Date reference = new Date(((long) key.prevTime) * 1000);
        TextView created = row.findViewById(R.id.search_key_timestamp);
        created.setText(ThreadInfo.DATE_FORMAT.format(reference));
        TextView name = row.findViewById(R.id.search_key_name);
        name.setText(key.keyword);
        TextView hitCount = row.findViewById(R.id.search_key_hit_count);
        // The hit count is shown as a plain decimal string.
        hitCount.setText(String.valueOf(key.hitCount));

        return view;
    }
}
