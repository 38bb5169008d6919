/*
 * Shows the bookmark list, which holds boards, threads and search keys. It loads the list through
 * the agent and lets the user open an entry or remove its bookmark. reloadList pairs each fetch
 * with a fresh load token. The agent's callback moves to the UI thread through ListUpdateRunnable,
 * which drops the result if that token was cancelled; otherwise it replaces the adapter items, and
 * ListRefreshRunnable then calls onListUpdated. The options menu opens a separate screen for
 * manual ordering, or a dialog of automatic-order choices.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.BaseDataAdapter;
import agent.TuboroidAgent;
import adapter.BookmarkListAdapter;
import dialog.DialogHelper;

import info.zalmenex.android.tuboroid.core.activity.base.BookmarkAndHistoryInfoListBaseActivity;
import info.zalmenex.android.tuboroid.core.activity.x2ch.Find2chSearchActivity;
import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.common.BookmarkItem;
import info.zalmenex.android.tuboroid.core.data.x2ch.Find2chKeyInfo;
import info.zalmenex.android.tuboroid.core.service.ITuboroidService;
import info.zalmenex.android.tuboroid.core.service.ServiceClient;
import info.zalmenex.android.tuboroid.lib.activity.base.NSimpleListActivity;

import java.util.ArrayList;

import jp.emprise.android.x2chGear.R;

/**
 * お気に入り一覧.
 */
public class BookmarkInfoListActivity extends BookmarkAndHistoryInfoListBaseActivity {
    /** ログ用 Tag */
    private static final String TAG = "BookmarkInfoListActivity";

    public static final int NONE = 0;
    
    /**
     * Item ids match onCreateContextMenu: 1 removes the bookmark for any kind of entry, and 2,
     * offered only for threads, deletes the cache. A null item at the pressed position ends
     * handling, but the method still returns true, so the selection counts as consumed.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        BookmarkItem bookmark = ((BookmarkListAdapter) getListAdapter()).getItemAt(info.position);
        if (bookmark == null)
            return true;
        if (bookmark.isBoard()) {
            final BoardInfo currentBoard = bookmark.getBoard();
            switch (item.getItemId()) {
            case 1:
                // The flag is cleared on the object held by the list item before the agent is
                // called, so the agent receives the already-changed object.
                currentBoard.bookmarkFlg = false;
                getAgent().updateBoardBookmark(currentBoard, new BookmarkInfoRefreshRunnable(this));
                break;
            }
        } else if (bookmark.isThread()) {
            final ThreadInfo currentThread = bookmark.getThread();
            switch (item.getItemId()) {
            case 1:
                currentThread.bookmarkFlg = false;
                getAgent().updateThreadBookmark(currentThread, new BookmarkInfoReloadRunnable(this));
                break;
            case 2:
                currentThread.bookmarkFlg = false;
                // Option 2 also clears the bookmark flag, but hands the thread to
                // deleteThreadCache instead of updateThreadBookmark.
                getAgent().deleteThreadCache(currentThread, new BookmarkInfoSyncRunnable(this));
                break;
            }
        } else if (bookmark.isSearch()) {
            final Find2chKeyInfo currentSearch = bookmark.getSearchKey();
            switch (item.getItemId()) {
            case 1:
                currentSearch.isBookmark = false;
                getAgent().updateSearchKeyBookmark(currentSearch, new BookmarkInfoUpdateRunnable(this));
                break;
            }
        }
        return true;
    }

    /**
     * Does nothing until a service client exists. Otherwise it posts exactly one call: with
     * forceBackgroundMode it switches background update off, and without it it switches foreground
     * update off.
     */
    @Override
    protected void applyServiceSetting(boolean forceBackgroundMode) {
        if (serviceClient == null)
            return;
        if (forceBackgroundMode) {
            serviceClient.post(new ServiceClient.ServiceCall() {
                @Override
                public void call(ITuboroidService service) throws RemoteException {
                    service.setBackgroundUpdate(false);
                }
            });
        } else {
            serviceClient.post(new ServiceClient.ServiceCall() {
                @Override
                public void call(ITuboroidService service) throws RemoteException {
                    service.setForegroundUpdate(false);
                }
            });
        }
    }

    @Override
    protected void reloadList() {
        Log.d(TAG, "reloadList");
        // No fetch is started while isActive is false.
        if (!isActive)
            return;
        // The token travels inside the callback, and ListUpdateRunnable checks its cancelled flag,
        // so a result for a load marked cancelled is never applied.
        NSimpleListActivity.LoadToken token=newLoadToken();
        getAgent().fetchBookmarkList(new ListLoadCallback(this, token));
    }

    /**
     * Receives the list on whatever thread the agent calls back on. It holds the activity and
     * token explicitly because it is a static nested class.
     */
    static class ListLoadCallback implements TuboroidAgent.BookmarkListCallback {
        final BookmarkInfoListActivity activity;
        final NSimpleListActivity.LoadToken token;

        ListLoadCallback(BookmarkInfoListActivity activity, NSimpleListActivity.LoadToken token) {
            this.activity = activity;
            this.token = token;
        }

        @Override
        public void onBookmarkListLoaded(ArrayList<BookmarkItem> list) {
            // The adapter is only changed on the UI thread, so the list is forwarded there.
            activity.runOnUiThread(new ListUpdateRunnable(this, list));
        }
    };

    /**
     * 取得したお気に入りをリストに反映する
     */
    static class ListUpdateRunnable implements Runnable {
        final ListLoadCallback loadCallback;
        final ArrayList<BookmarkItem> list;

        ListUpdateRunnable(ListLoadCallback loadCallback, ArrayList<BookmarkItem> list) {
            this.loadCallback = loadCallback;
            this.list = list;
        }

        @Override
        public void run() {
            // A cancelled token discards the whole result; the adapter keeps its current items and
            // onListUpdated is not called.
            if (loadCallback.token.cancelled)
                return;
            ((BookmarkListAdapter) loadCallback.activity.listAdapter).replaceItems(list, new ListRefreshRunnable(this));
        }
    }

    /**
     * Passed to replaceItems as the step to run after the replacement, and it notifies the
     * activity through onListUpdated.
     */
    static class ListRefreshRunnable implements Runnable {
        final ListUpdateRunnable updateRunnable;

        ListRefreshRunnable(ListUpdateRunnable updateRunnable) {
            this.updateRunnable = updateRunnable;
        }

        @Override
        public void run() {
            updateRunnable.loadCallback.activity.onListUpdated();
        }
    };

    @Override
    protected void applyFilterState(boolean isFilter) {
        // The base state is applied first, then the same flag is mirrored into the adapter so it
        // filters its rows.
        super.applyFilterState(isFilter);
        ((BookmarkListAdapter) getListAdapter()).setFilterEnabled(isFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_info_list);

        // Registering the list view makes a long press build the menu in onCreateContextMenu.
        registerForContextMenu(getListView());
        setTitle(R.string.title_bookmark);

        // List type 2 is recorded here and again in onResume.
        getApp().setLastListType(2);
        initFilterState();
        initServiceState();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Clearing first keeps items from piling up if the menu object already holds entries.
        menu.clear();

        menu.setHeaderTitle(R.string.ctx_menu_title_bookmark);

        menu.add(Menu.NONE, 1, 1, R.string.ctx_menu_delete_bookmark);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The same position lookup as onContextItemSelected decides whether the thread-only cache
        // option appears; a null item gets only option 1.
        BookmarkItem bookmark = ((BookmarkListAdapter) getListAdapter()).getItemAt(info.position);
        if (bookmark != null) {
            if (bookmark.isThread()) {
                menu.add(Menu.NONE, 2, 2, R.string.ctx_menu_delete_bookmark_cache);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem menuItem;
        
        // Opens the manual ordering screen. Returning false leaves the click to normal menu
        // handling as well.
        menuItem = menu.add(Menu.NONE, 40, 40, getString(R.string.label_menu_manual_order));
        menuItem.setIcon(android.R.drawable.ic_menu_manage);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(BookmarkInfoListActivity.this, BookmarkInfoListManageActivity.class);
                startActivity(intent);
                return false;
            }
        });
        
        // Shows a two-choice list; the chosen index (0 for auto sort, 1 for delete filled) goes to
        // BookmarkInfoMenuClickListener.
        menuItem = menu.add(Menu.NONE, 30, 30, getString(R.string.label_menu_auto_order));
        menuItem.setIcon(android.R.drawable.ic_menu_sort_by_size);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                BookmarkInfoListActivity act = BookmarkInfoListActivity.this;
                String[] items = {
                        act.getString(R.string.label_submenu_auto_sort),
                        act.getString(R.string.label_submenu_delete_filled) };
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle(R.string.label_menu_auto_order);
                builder.setItems(items, new BookmarkInfoMenuClickListener(act));
                DialogHelper.showWithNegativeButton(builder, android.R.string.cancel, null);
                return false;
            }
        });
        
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A position with no bookmark item falls back to the base class behaviour.
        BookmarkItem item = ((BookmarkListAdapter) getListAdapter()).getItemAt(position);
        if (item == null) {
            super.onListItemClick(l, v, position, id);
            return;
        }

        Intent intent = null;
        if (item.isBoard()) {
            intent = new Intent(this, ThreadInfoListActivity.class);
            // Every ".2ch.net/" in the board URL becomes ".5ch.net/" before the screen is opened;
            // URLs without it pass through unchanged.
            intent.setData(Uri.parse(item.getBoard().getBoardUrl().replace(".2ch.net/", ".5ch.net/")));
            
        } else if (item.isThread()) {
            intent = new Intent(this, MessageInfoListActivity.class);
            ThreadInfo thread = item.getThread();
            intent.setData(Uri.parse(thread.getThreadUri().replace(".2ch.net/", ".5ch.net/")));
            // The thread name and online count ride along as extras next to the rewritten thread
            // URI.
            intent.putExtra("KEY_MAYBE_THREAD_NAME", thread.threadName);
            intent.putExtra("KEY_MAYBE_ONLINE_COUNT", thread.onlineCount);
            
        } else if (item.isSearch()) {
            final Find2chKeyInfo search = item.getSearchKey();
            intent = new Intent(this, Find2chSearchActivity.class);
            // A search entry passes only its keyword.
            intent.putExtra("KEY_SEARCH_KEYWORD", search.keyword);
            
        } else {
            // An item of none of the three kinds starts nothing.
            return;
        }
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // View settings and filter state are applied to the adapter again on every resume, so
        // values changed while this screen was hidden take effect.
        getApp().setLastListType(2);
        ((BookmarkListAdapter) getListAdapter()).applyViewSettings(getApp().viewSettings);
        ((BookmarkListAdapter) getListAdapter()).setFilterEnabled(isFilterEnabled());
    }

    @Override
    protected BaseDataAdapter<?> createListAdapter() {
        return new BookmarkListAdapter(this, getListSettings());
    }

    @Override
    protected void onListUpdated() {
        super.onListUpdated();
    }
}
