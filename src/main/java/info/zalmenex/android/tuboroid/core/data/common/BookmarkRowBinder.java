/*
 * Binds one bookmark entry to a list row and keeps a per-entry expanded flag. bindRow shows the
 * sub-layout for the item's kind (board, thread or search) and hides the other two. It then
 * installs a click handler on the button box that flips the flag and swaps the delete and undelete
 * buttons. Finally it applies the current flag, so the buttons match the entry's state even when
 * the row view is recycled.
 */
package info.zalmenex.android.tuboroid.core.data.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.ListItem;

import jp.emprise.android.x2chGear.R;

public class BookmarkRowBinder implements ListItem {
    public BookmarkItem item;
    /**
     * Held on the binder rather than the view, so the state follows the entry when its row is
     * rebound.
     */
    public boolean expanded;

    public BookmarkRowBinder(BookmarkItem item) {
        this.item = item;
        this.expanded = false;
    }

    @Override
    public long getId() {
        return 0;
    }

    /**
     * Kinds are tested in the order board, thread, search. If none matches, the three sub-layouts
     * keep whatever visibility the previous binding gave them.
     */
    public View bindRow(View row) {
        LinearLayout boardRow = row.findViewById(R.id.bookmark_board_row);
        LinearLayout threadRow = row.findViewById(R.id.bookmark_thread_row);
        LinearLayout searchRow = row.findViewById(R.id.bookmark_search_row);

        if (item.isBoard()) {
            TextView tview = row.findViewById(R.id.bookmark_board_name);
            tview.setText(item.getBoard().boardName);
            boardRow.setVisibility(View.VISIBLE);
            threadRow.setVisibility(View.GONE);
            searchRow.setVisibility(View.GONE);
        } else if (item.isThread()) {
            TextView tview = row.findViewById(R.id.bookmark_thread_name);
            tview.setText(item.getThread().threadName);
            boardRow.setVisibility(View.GONE);
            threadRow.setVisibility(View.VISIBLE);
            searchRow.setVisibility(View.GONE);
        } else if (item.isSearch()) {
            // The keyword label is looked up inside searchRow, not across the whole row.
            TextView tview = searchRow.findViewById(R.id.bookmark_search_keyword);
            tview.setText(item.getSearchKey().keyword);
            boardRow.setVisibility(View.GONE);
            threadRow.setVisibility(View.GONE);
            searchRow.setVisibility(View.VISIBLE);
        }

        // Declared final because the anonymous click handler below captures both buttons.
        final ImageView deleteButton = row.findViewById(R.id.bookmark_delete_button);
        final ImageView undeleteButton = row.findViewById(R.id.bookmark_undelete_button);

        LinearLayout buttonBox = row.findViewById(R.id.bookmark_button_box);
        // A new handler replaces the old one on each bind, so clicks on a recycled row toggle this
        // binder's flag, not the previous entry's.
        buttonBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                if (expanded) {
                    deleteButton.setVisibility(View.GONE);
                    undeleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                    undeleteButton.setVisibility(View.GONE);
                }
            }
        });

        // The handler only reacts to later clicks, so the stored flag is applied here. Without
        // this step a recycled row would keep the previous entry's button state.
        if (expanded) {
            deleteButton.setVisibility(View.GONE);
            undeleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            undeleteButton.setVisibility(View.GONE);
        }

        return row;
    }
}
