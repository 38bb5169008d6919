/*
 * Lists the threads from the agent's history in the order stored under the "recents_order"
 * preference, and opens a tapped thread in MessageInfoListActivity. reloadList asks the agent for
 * the list, then moves to the UI thread, where a load token lets only the newest fetch replace the
 * adapter's items before onListUpdated runs. The options menu adds a sort choice and a management
 * list, both shown as dialogs whose click handling lives in separate listener classes.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import adapter.HistoryListAdapter;
import agent.TuboroidAgent;
import app.adapter.BaseDataAdapter;
import dialog.DialogHelper;

import info.zalmenex.android.tuboroid.core.activity.base.BookmarkAndHistoryInfoListBaseActivity;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.lib.activity.base.NSimpleListActivity;

import java.util.ArrayList;

import jp.emprise.android.x2chGear.R;

/**
 * 履歴. The threads that have been read or cached.
 */
public class HistoryInfoListActivity extends BookmarkAndHistoryInfoListBaseActivity {

    /**
     * Each menu constant serves as both the item id and its order, so sort (30) is placed before
     * manage (40).
     */
    private static final int MENU_SORT = 30;
    private static final int MENU_MANAGE = 40;

    @Override
    protected BaseDataAdapter<?> createListAdapter() {
        return new HistoryListAdapter(this, getListSettings());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_info_list);
        setTitle(R.string.title_history);
        // The same call is repeated in onResume, so the value is set again each time this screen
        // comes back to the front.
        getApp().setLastListType(3);
        initServiceState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getApp().setLastListType(3);
    }

    private int getSortOrder() {
        // Defaults to 0 when the preference is unset; the same value preselects the row in the
        // sort dialog and is passed to fetchHistoryList.
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("recents_order", 0);
    }

    @Override
    protected void reloadList() {
        // An inactive screen skips the fetch; onResume loads again.
        if (!isActive)
            return;
        // The token is taken before the fetch starts, so a reload begun while this one is running
        // can cancel it.
        final NSimpleListActivity.LoadToken token = newLoadToken();
        // The adapter is only changed on the UI thread, so the loaded list is handed over through
        // runOnUiThread.
        getAgent().fetchHistoryList(getSortOrder(), new TuboroidAgent.HistoryListCallback() {
            @Override
            public void onHistoryListLoaded(final ArrayList<ThreadInfo> list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A later reload has cancelled this token, so its older list is dropped.
                        if (token.cancelled)
                            return;
                        ((HistoryListAdapter) listAdapter).replaceItems(list, new Runnable() {
                            @Override
                            public void run() {
                                // Runs only after replaceItems has finished applying the new list.
                                onListUpdated();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuItem sort = menu.add(Menu.NONE, MENU_SORT, MENU_SORT, getString(R.string.label_menu_sort_history));
        sort.setIcon(android.R.drawable.ic_menu_sort_by_size);
        sort.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AlertDialog.Builder builder = new AlertDialog.Builder(HistoryInfoListActivity.this);
                builder.setTitle(R.string.label_menu_sort_history);
                // The checked row is the current order, read again each time the dialog opens.
                builder.setSingleChoiceItems(R.array.history_sort_orders, getSortOrder(),
                        new HistoryInfoSortDialogListener(HistoryInfoListActivity.this));
                DialogHelper.showWithNegativeButton(builder, android.R.string.cancel, null);
                return true;
            }
        });

        MenuItem manage = menu.add(Menu.NONE, MENU_MANAGE, MENU_MANAGE, getString(R.string.label_menu_manage_history));
        manage.setIcon(android.R.drawable.ic_menu_manage);
        manage.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The listener gets the index of the tapped row, so index 0 is "delete filled" and
                // index 1 is "delete except bookmark"; changing this order changes which action
                // runs.
                String[] items = {
                        getString(R.string.label_submenu_delete_filled),
                        getString(R.string.label_submenu_delete_except_bookmark) };
                AlertDialog.Builder builder = new AlertDialog.Builder(HistoryInfoListActivity.this);
                builder.setTitle(R.string.label_menu_manage_history);
                builder.setItems(items, new HistoryInfoMenuClickListener(HistoryInfoListActivity.this));
                DialogHelper.showWithNegativeButton(builder, android.R.string.cancel, null);
                return true;
            }
        });

        return true;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A position with no item, such as a header or a stale row, is ignored.
        ThreadInfo thread = ((HistoryListAdapter) listAdapter).getItemAt(position);
        if (thread == null)
            return;
        Intent intent = new Intent(this, MessageInfoListActivity.class);
        intent.setData(Uri.parse(thread.getThreadUri()));
        // The name and count are hints: MessageInfoListActivity shows the name as its title and
        // passes both to getThreadInfo before the thread itself has loaded.
        intent.putExtra("KEY_MAYBE_THREAD_NAME", thread.threadName);
        intent.putExtra("KEY_MAYBE_ONLINE_COUNT", thread.onlineCount);
        startActivity(intent);
    }
}
