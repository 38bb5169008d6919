/*
 * Lets the user reorder bookmarks by hand and delete the checked ones. A move takes two taps: the
 * first removes the row from the adapter and shows it in a stack box, and the next tap on a row
 * inserts it at that position. stackedEntry is the shared state that holds the lifted row; tapping
 * the footer, deleting, or pausing puts it back through restoreEntry. On pause the adapter's
 * current order is sent to the agent. Bookmark or history changes reload the list, and each item
 * is wrapped in a BookmarkRowBinder.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.BaseDataAdapter;
import agent.TuboroidAgent;
import bookmark.BookmarkManageListAdapter;
import app.dialog.AlertDialogs;

import info.zalmenex.android.tuboroid.core.activity.base.TuboroidListActivity;
import info.zalmenex.android.tuboroid.core.activity.x2ch.Find2chSearchActivity;
import info.zalmenex.android.tuboroid.core.data.common.BookmarkItem;
import info.zalmenex.android.tuboroid.core.data.common.BookmarkRowBinder;
import info.zalmenex.android.tuboroid.core.data.common.ViewSettings;

import java.util.ArrayList;

import jp.emprise.android.x2chGear.R;

/**
 * お気に入り一覧.
 */
public class BookmarkInfoListManageActivity extends TuboroidListActivity {
    /**
     * The row lifted by the first tap, or null when none is held; at most one is held at a time.
     */
    private BookmarkRowBinder stackedEntry = null;
    private View footerView = null;

    /**
     * Returns early when nothing is held, so extra calls do nothing. Otherwise it gives the row
     * back to the adapter and hides the stack box.
     */
    void clearStackedEntry() {
        if (stackedEntry == null)
            return;
        ((BookmarkManageListAdapter) getListAdapter()).restoreEntry(stackedEntry);
        findViewById(R.id.bookmark_stack_box).setVisibility(View.GONE);
        stackedEntry = null;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (stackedEntry == null) {
            // The first tap takes the row out of the adapter; the label then shows its name, using
            // titleSize for threads and textSize for boards and searches.
            BookmarkRowBinder entry = ((BookmarkManageListAdapter) getListAdapter()).removeEntryAt(position);
            LinearLayout stackBox = findViewById(R.id.bookmark_stack_box);
            stackBox.setVisibility(View.VISIBLE);
            final TextView label = stackBox.findViewById(R.id.bookmark_stack_name);
            final ViewSettings vs = getApp().viewSettings;
            if (entry.item.isBoard()) {
                label.setText(entry.item.getBoard().boardName);
                label.setTextSize(vs.textSize);
                label.setMinLines(1);
            } else if (entry.item.isThread()) {
                label.setText(entry.item.getThread().threadName);
                label.setTextSize(vs.titleSize);
                label.setMinLines(1);
            } else if (entry.item.isSearch()) {
                label.setText(entry.item.getSearchKey().keyword);
                label.setTextSize(vs.textSize);
                label.setMinLines(1);
            }
            stackedEntry = entry;
        } else {
            ((BookmarkManageListAdapter) getListAdapter()).insertEntryAt(position, stackedEntry);
            findViewById(R.id.bookmark_stack_box).setVisibility(View.GONE);
            stackedEntry = null;
        }
    }

    @Override
    protected void onPause() {
        // The held row is restored first so that it is part of the order read from the adapter and
        // saved.
        clearStackedEntry();
        ArrayList<BookmarkItem> items = ((BookmarkManageListAdapter) getListAdapter()).getBookmarkList();
        // No callback is passed, so nothing on this screen waits for the save.
        getAgent().saveBookmarkOrder(items, null);

        super.onPause();
    }

    @Override
    protected BaseDataAdapter<?> createListAdapter() {
        return new BookmarkManageListAdapter(this, getApp().viewSettings);
    }

    @Override
    protected void onBookmarkChanged() {
        reloadBookmarks();
    }

    @Override
    protected void onHistoryChanged() {
        reloadBookmarks();
    }

    protected void reloadBookmarks() {
        // isActive is checked before the fetch and again on the UI thread, because the activity
        // may become inactive while the agent is loading.
        if (!isActive)
            return;
        getAgent().fetchBookmarkList(new TuboroidAgent.BookmarkListCallback() {
            @Override
            public void onBookmarkListLoaded(final ArrayList<BookmarkItem> items) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isActive)
                            return;
                        ArrayList<BookmarkRowBinder> entries = new ArrayList<BookmarkRowBinder>();

                        for (BookmarkItem i : items) {
                            entries.add(new BookmarkRowBinder(i));
                        }
                        ((BookmarkManageListAdapter) listAdapter).setEntries(entries);
                        onListUpdated();
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_info_manage_list);
        setTitle(R.string.title_bookmark_manage);

        stackedEntry = null;

        // The footer is inflated without a parent and added below the list. Tapping it puts a held
        // row back without moving it.
        footerView = LayoutInflater.from(this).inflate(R.layout.list_item_bookmark_info_manage_list_footer, null);
        TextView label = footerView.findViewById(R.id.bookmark_footer_label);
        label.setTextSize(getApp().viewSettings.textSize);
        getListView().addFooterView(footerView);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStackedEntry();
            }
        });
        getListView().postInvalidate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuItem deleteMenu = menu.add(Menu.NONE, 40, 40, getString(R.string.label_menu_delete_checked_bookmark));
        deleteMenu.setIcon(android.R.drawable.ic_menu_delete);
        deleteMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AlertDialogs.showYesNoDialogWithResource(BookmarkInfoListManageActivity.this,
                        R.string.label_menu_delete_checked_bookmark, R.string.dialog_text_delete_checked_threads,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // A held row is restored before the checked bookmarks are
                                // collected, so it is included in that collection.
                                clearStackedEntry();

                                ArrayList<BookmarkItem> checkedBookmarks = ((BookmarkManageListAdapter) getListAdapter()).getCheckedBookmarks();
                                getAgent().deleteBookmarks(checkedBookmarks, null);
                            }
                        }, null);
                return false;
            }
        });

        return true;
    }

    @Override
    protected void onResume() {
        // View settings are applied to the adapter again on each resume.
        super.onResume();

        ((BookmarkManageListAdapter) getListAdapter()).setViewSettings(getApp().viewSettings);
    }

    @Override
    public boolean onSearchRequested() {
        // The search key closes this screen and opens the search screen; returning true marks the
        // request as handled.
        finish();

        startActivity(new Intent(this, Find2chSearchActivity.class));
        return true;
    }
}
