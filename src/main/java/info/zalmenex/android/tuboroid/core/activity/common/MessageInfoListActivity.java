/*
 * Shows the messages of one thread and handles loading, retrying, filtering, aborn (hiding posts)
 * and navigation for that thread. onCreate gets a ThreadInfo from the agent for the intent URI;
 * reloadThread starts a load with a new MessageInfoListListener and load token, and that
 * listener's tasks call the static methods here on the UI thread as the load progresses, fails or
 * finishes. The fields hold state shared between those callbacks: counts and progress, a pending
 * action, the retry delay, and positions to restore or jump to. Taps open the reply form,
 * long-presses open aborn choices, and links open either ImageViewerActivity or a custom tab.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import agent.TuboroidAgent;
import app.adapter.BaseDataAdapter;
import app.adapter.SortedListAdapter;
import app.dialog.AlertDialogs;
import app.dialog.ProgressDialogHelper;
import app.thread.cache.ThreadStatsLoader;
import dialog.DialogHelper;
import store.MessageStore;
import toast.ToastHelper;

import info.zalmenex.android.tuboroid.core.activity.base.SearchableListActivity;
import info.zalmenex.android.tuboroid.core.broadcast.ClipboardReceiver;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.common.MessageInfo;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.emprise.android.x2chGear.R;

/**
 * Shows the messages of one thread, taken from the intent URI. Loads go through the agent with a
 * MessageInfoListListener, whose tasks call back into the statics below on the UI thread.
 */
public class MessageInfoListActivity extends SearchableListActivity
        implements MessageInfo.ActionCallback, MessageInfo.LinkListener {

    /**
     * Matches "ID:" followed by a run of non-space characters; in a header such as "Name ID:Ab12Cd
     * x", find() returns "ID:Ab12Cd".
     */
    private static final Pattern AUTHOR_ID_PATTERN = Pattern.compile("ID:\\S+");

    ThreadInfo threadInfo;
    /**
     * Set from the current listener's messages when a load finishes.
     */
    ArrayList<MessageInfo> messageList;
    /**
     * Run once when a load ends without a thread; see applyThreadInfo.
     */
    Runnable pendingAction;
    int loadedCount;
    int totalCount;
    /**
     * Retry delay in milliseconds, doubled after each retry by handleLoadingStart.
     */
    int reloadDelay = 1000;
    /**
     * First visible row saved before a refresh; -1 means there is nothing to restore.
     */
    int savedPosition = -1;
    /**
     * Zero-based row to select once enough messages are loaded; -1 means no jump.
     */
    int jumpPosition = -1;
    boolean jumpToReadPosition;
    /**
     * Listener of the latest load; onLoadFinished reads its collected messages.
     */
    MessageInfoListListener currentListener;
    ProgressDialogHelper loadDialog = new ProgressDialogHelper();

    static void reloadThread(MessageInfoListActivity a, long threadId, boolean refresh) {
        // The progress maximum is the online count plus 300; for example, an onlineCount of 700
        // gives a bar from 0 to 1000.
        a.loadedCount = 0;
        a.totalCount = a.threadInfo.onlineCount;
        a.updateProgress(0, a.totalCount + 300);
        a.showProgress(true);
        // A new token cancels every task of the previous load.
        a.currentListener = new MessageInfoListListener(a, a.newLoadToken(), refresh);
        // threadInfo must already be set here; every caller checks it first or runs only after
        // onCreate has set it.
        a.getAgent().loadMessages(a.threadInfo, refresh, a.currentListener);
    }

    static void cancelReload(MessageInfoListActivity a) {
        a.newLoadToken();
        // Stops both the inline progress and the load dialog, since a cancelled load will never
        // end them itself.
        a.showProgress(false);
        a.loadDialog.dismissProgress();
    }

    /**
     * A null thread means the load ended without one; the pending action set by the caller runs
     * instead.
     */
    static void applyThreadInfo(MessageInfoListActivity a, ThreadInfo t, boolean refresh, boolean append) {
        if (t != null) {
            a.threadInfo = t;
            a.setTitle(t.threadName);
            ((MessageStore) a.listAdapter).setThread(t, a.getAgent().getMessageFile(t));
            a.updateToolbarButtons();
        } else {
            // The action is cleared before it runs, so it runs only once even if it starts another
            // load that also ends without a thread.
            Runnable action = a.pendingAction;
            a.pendingAction = null;
            if (action != null)
                action.run();
        }
    }

    static void restorePosition(MessageInfoListActivity a, int pos) {
        // A negative position means nothing was saved; after a restore the saved value is reset so
        // it is not applied twice.
        if (pos >= 0) {
            a.setSelection(pos);
            a.savedPosition = -1;
        }
    }

    static void afterAppend(MessageInfoListActivity a, int count) {
        // The jump waits until the adapter has that row; for example, a start number of 50 gives
        // row 49, which is skipped with 30 rows loaded and selected once 60 rows are loaded.
        if (a.jumpPosition >= 0 && a.jumpPosition < a.listAdapter.getCount()) {
            a.setSelection(a.jumpPosition);
            a.jumpPosition = -1;
        }
    }

    static void afterPrepend(MessageInfoListActivity a) {
        a.jumpToReadPosition = true;
    }

    /**
     * A read error: retries after 1, 2, 4 and 8 seconds, then asks the user.
     */
    static void handleLoadingStart(MessageInfoListActivity a, boolean reloading) {
        // Delays run 1000, 2000, 4000 and 8000 ms; after the fourth retry the delay is 16000,
        // which exceeds 8000, so the dialogs below are used instead.
        if (a.reloadDelay <= 8000) {
            // The ReloadTask is posted on the main looper, so the retry starts on the UI thread.
            new Handler(Looper.getMainLooper()).postDelayed(new ReloadTask(a, a.threadInfo.threadId), a.reloadDelay);
            a.reloadDelay *= 2;
            return;
        }
        // The load has given up, so its progress dialog goes before the question is shown.
        a.loadDialog.dismissProgress();
        // With messages already shown, Yes searches for a similar thread and cancel leaves the
        // list as it is; with none shown there is only one button, handled by
        // MessageInfoCancelRunnable.
        if (a.listAdapter.getCount() > 0) {
            AlertDialogs.showYesNoDialogWithResource(a, R.string.dialog_thread_dropped_title,
                    R.string.dialog_thread_dropped_text, new MessageInfoSimilarSearchClickListener(a),
                    new MessageInfoNoopCancelListener(a));
        } else {
            AlertDialogs.showYesDialog(a, R.string.dialog_thread_dropped_title,
                    a.getString(R.string.dialog_thread_dropped_text), new MessageInfoCancelRunnable(a));
        }
    }

    static void handleLoadingState(MessageInfoListActivity a, boolean loading) {
        if (!loading) {
            // Offline: the cached messages stay, and no fetch will end the load dialog.
            a.loadDialog.dismissProgress();
            ToastHelper.show(a, R.string.toast_network_is_offline, Toast.LENGTH_LONG);
        }
    }

    static void onReloadFinished(MessageInfoListActivity a) {
        // Ends the inline progress and the dialog together, then updates the toolbar buttons for
        // the loaded thread.
        a.showProgress(false);
        a.loadDialog.dismissProgress();
        a.updateToolbarButtons();
    }

    static void deleteMessage(MessageInfoListActivity a, MessageInfo m, boolean transparent) {
        // The RefreshTask for this thread id runs after the agent has applied the deletion.
        a.getAgent().deleteMessage(a.threadInfo, m, transparent, new RefreshTask(a, a.threadInfo.threadId));
    }

    void onLoadFinished() {
        // currentListener must be set, which happens in reloadThread before any load can finish.
        messageList = currentListener.messages;
        // The read count becomes the number of loaded messages, and the agent then saves the
        // thread info before refreshing with a MessageInfoRefreshRunnable.
        threadInfo.readCount = messageList.size();
        getAgent().updateThreadInfo(threadInfo, new MessageInfoRefreshRunnable(this, false));
    }

    void refreshMessages(boolean reload, boolean keepPosition) {
        if (keepPosition)
            savedPosition = getListView().getFirstVisiblePosition();
        if (reload) {
            // FetchResultTask restores savedPosition once the thread is applied.
            reloadThread(this, threadInfo.threadId, true);
        } else if (keepPosition) {
            ((MessageStore) listAdapter).refresh(new Runnable() {
                @Override
                public void run() {
                    restorePosition(MessageInfoListActivity.this, savedPosition);
                }
            });
        } else {
            ((MessageStore) listAdapter).refresh();
        }
    }

    void refreshListView() {
        listAdapter.notifyDataSetChanged();
    }

    void scrollToPosition(int index, int offset) {
        getListView().setSelectionFromTop(index, offset);
    }

    void showReloaded() {
        ToastHelper.show(this, R.string.toast_reloaded, Toast.LENGTH_SHORT);
    }

    void showReloadedReversed() {
        ToastHelper.show(this, R.string.toast_reloaded_reversed, Toast.LENGTH_SHORT);
    }

    @Override
    protected BaseDataAdapter<?> createListAdapter() {
        MessageInfo.ViewStyle style = new MessageInfo.ViewStyle();
        // The activity is both the action callback and the link listener, so taps inside a message
        // reach onAction and onLinkClick.
        style.callback = this;
        style.settings = getApp().viewSettings;
        style.linkListener = this;
        return new MessageStore(this, style, getAgent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_info_list);

        final Uri uri = getIntent().getData();
        // With no URI, threadInfo stays null and the screen closes.
        if (uri == null) {
            finish();
            return;
        }
        final String maybeName = getIntent().getStringExtra("KEY_MAYBE_THREAD_NAME");
        // The count defaults to 0 when the caller passes no hint.
        final int maybeCount = getIntent().getIntExtra("KEY_MAYBE_ONLINE_COUNT", 0);
        if (maybeName != null)
            setTitle(maybeName);

        // The ThreadInfo returned here is used right away; the loaded one arrives later through
        // the callback and replaces it in applyThreadInfo.
        threadInfo = getAgent().getThreadInfo(uri, maybeName, maybeCount, new TuboroidAgent.ThreadInfoCallback() {
            @Override
            public void onLoaded(final ThreadInfo thread) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyThreadInfo(MessageInfoListActivity.this, thread, false, false);
                    }
                });
            }
        });
        // A URL with a start number (e.g. .../123/50) jumps to that message once it is loaded.
        final int start = threadInfo.getStartNumber(uri);
        if (start > 0)
            jumpPosition = start - 1;

        // Long-presses on rows open the aborn menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
    }

    @Override
    protected void reloadWithSortOrder() {
        // Changing the sort order and a ready data set both lead to the same reload.
        reloadWithDialog();
    }

    @Override
    protected void reloadIfDataReady() {
        reloadWithDialog();
    }

    private void reloadWithDialog() {
        if (threadInfo == null)
            return;
        // The blocking dialog appears only when the list is empty; a thread already on screen
        // reloads with just the inline progress.
        if (listAdapter.getCount() == 0)
            loadDialog.showProgress(this, R.string.dialog_loading, new MessageInfoCancelListener(this));
        reloadThread(this, threadInfo.threadId, true);
    }

    @Override
    protected void loadThreads(boolean bypassCache) {
        if (threadInfo == null)
            return;
        // Always reloads with refresh set to true, whatever bypassCache is.
        reloadThread(this, threadInfo.threadId, true);
    }

    @Override
    protected void addBookmark() {
        setThreadBookmark(true);
    }

    @Override
    protected void removeBookmark() {
        setThreadBookmark(false);
    }

    @Override
    protected boolean isBookmarked() {
        return (threadInfo == null) ? false : threadInfo.bookmarkFlg;
    }

    private void setThreadBookmark(boolean flag) {
        if (threadInfo == null)
            return;
        // The flag is set before the agent call, which stores it (as BookmarkInfoListActivity does).
        threadInfo.bookmarkFlg = flag;
        // The agent's completion may arrive off the UI thread, so the toolbar is updated through
        // runOnUiThread.
        getAgent().updateThreadBookmark(threadInfo, new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateToolbarButtons();
                    }
                });
            }
        });
    }

    /**
     * The search bar keeps the messages whose body contains the query, ignoring case. The NG rule of
     * MessageStore (transparent あぼーん rows are dropped) is kept in the same filter.
     */
    @Override
    protected void filterThreads(String query) {
        if (threadInfo == null)
            return;
        // A null or empty query becomes null, which turns off the text match; Locale.US keeps case
        // folding the same on every device locale.
        final String lowerQuery = (query == null || query.length() == 0) ? null : query.toLowerCase(Locale.US);
        ((MessageStore) listAdapter).applyFilter(new SortedListAdapter.ItemFilter<MessageInfo>() {
            @Override
            public boolean test(MessageInfo m) {
                if (getAgent().getFilterType(threadInfo, m) == 2)
                    return false;
                // An empty query still runs this filter, so NG rows stay hidden even without
                // search text.
                return lowerQuery == null
                        || (m.body != null && m.body.toLowerCase(Locale.US).indexOf(lowerQuery) != -1);
            }
        }, null);
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long rowId) {
        final MessageInfo m = (MessageInfo) listAdapter.getItemAt(position);
        if (m == null)
            return;
        // The listener gets index 0 for reply and 1 for quote, so the array order must stay the
        // same.
        final String[] items = { getString(R.string.label_reply), getString(R.string.label_quote) };
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setItems(items, new MessageInfoQuoteClickListener(this, m));
        DialogHelper.showWithNegativeButton(b, android.R.string.cancel, null);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is rebuilt on each long-press, and a row with no item gets no entries.
        menu.clear();
        final AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (listAdapter.getItemAt(acmi.position) == null)
            return;
        menu.add(Menu.NONE, 1, 1, R.string.ctx_menu_aborn);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final MessageInfo m = (MessageInfo) listAdapter.getItemAt(acmi.position);
        // Any item other than aborn (id 1), or a row with no message, is treated as handled
        // without doing anything.
        if (m == null || item.getItemId() != 1)
            return true;

        // The author key is the ID: of the header, else the name.
        String key = null;
        if (m.header != null) {
            Matcher matcher = AUTHOR_ID_PATTERN.matcher(m.header);
            if (matcher.find())
                key = matcher.group();
        }
        // For example, a header without "ID:" and the name "foo" gives the key "foo"; with neither
        // an ID nor a name the key stays null and only the two plain aborn choices are offered.
        if (key == null && m.name != null && m.name.length() > 0)
            key = m.name;

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.ctx_menu_aborn);
        if (key != null) {
            // The four rows are NG, transparent NG, aborn and transparent aborn; only the NG rows
            // use the key, and MessageDeleteListener gets the key together with the message.
            final String[] items = { getString(R.string.label_aborn_ng), getString(R.string.label_aborn_ng_transparent),
                    getString(R.string.label_aborn), getString(R.string.label_aborn_transparent) };
            b.setItems(items, new MessageDeleteListener(this, key, m));
        } else {
            final String[] items = { getString(R.string.label_aborn), getString(R.string.label_aborn_transparent) };
            b.setItems(items, new MessageDeleteChoiceListener(this, m));
        }
        DialogHelper.showWithNegativeButton(b, android.R.string.cancel, null);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        addCommonMenuItems(menu, 10, 11, 15, 16);

        menu.add(Menu.NONE, 40, 40, getString(R.string.label_menu_ng_word))
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        showNgWordDialog();
                        return true;
                    }
                });

        menu.add(Menu.NONE, 41, 41, getString(R.string.label_menu_next_thread))
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (threadInfo != null)
                            new MessageInfoSimilarSearchClickListener(MessageInfoListActivity.this).onClick(null, 0);
                        return true;
                    }
                });

        menu.add(Menu.NONE, 42, 42, getString(R.string.label_menu_delete_cache))
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (threadInfo != null)
                            getAgent().deleteThreadCache(threadInfo,
                                    new RefreshTask(MessageInfoListActivity.this, threadInfo.threadId));
                        return true;
                    }
                });

        menu.add(Menu.NONE, 43, 43, getString(R.string.label_menu_next_bookmark))
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (threadInfo != null)
                            openNextBookmark();
                        return true;
                    }
                });

        return true;
    }

    private void showNgWordDialog() {
        final EditText edit = new EditText(this);
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.label_menu_ng_word);
        b.setView(edit);
        // The typed word is read by MessageEditListener only when OK is pressed.
        b.setPositiveButton(android.R.string.ok, new MessageEditListener(this, edit, 0));
        DialogHelper.showWithNegativeButton(b, android.R.string.cancel, null);
    }

    private void openNextBookmark() {
        // The loader passes back the next active bookmarked thread, or null when there is none,
        // which shows a toast.
        new ThreadStatsLoader(getAgent()).load(threadInfo, new ThreadStatsLoader.StatsCallback() {
            @Override
            public void onResult(int activeCount, final ThreadInfo nextActive, boolean currentActive) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (nextActive == null) {
                            ToastHelper.show(MessageInfoListActivity.this, R.string.toast_no_next_bookmark, Toast.LENGTH_SHORT);
                            return;
                        }
                        Intent intent = new Intent(MessageInfoListActivity.this, MessageInfoListActivity.class);
                        intent.setData(Uri.parse(nextActive.getThreadUri()));
                        // Uses the same extras as a history tap, so the new screen shows the name
                        // before it loads.
                        intent.putExtra("KEY_MAYBE_THREAD_NAME", nextActive.threadName);
                        intent.putExtra("KEY_MAYBE_ONLINE_COUNT", nextActive.onlineCount);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the reply form; a posted reply reloads the thread.
        if (requestCode == 1) {
            // MessageInfoPostActivity sets RESULT_OK only after a successful post; a cancelled
            // form reloads nothing.
            if (resultCode == RESULT_OK && threadInfo != null)
                reloadThread(this, threadInfo.threadId, true);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A tap on a message number opens the reply form with the ">>number" anchor.
     */
    @Override
    public void onAction(ThreadInfo thread, String filePath, String title, long messageId, int number,
            int messageNumber, int offset, int count) {
        Intent intent = new Intent(this, MessageInfoPostActivity.class);
        intent.setData(Uri.parse(thread.getThreadUri()));
        // Only the thread and the message number are used; for example, number 12 gives the
        // default text ">>12" followed by a newline, and request code 1 links the result to
        // onActivityResult.
        intent.putExtra("KEY_THREAD_DEFAULT_TEXT", ">>" + messageNumber + "\n");
        startActivityForResult(intent, 1);
    }

    @Override
    public void onLinkClick(Uri uri) {
        // Only the path is checked, and in lower case, so "/a/B.PNG?x=1" still counts as an image
        // because the query is not part of the path.
        final String path = (uri.getPath() == null) ? "" : uri.getPath().toLowerCase(Locale.US);
        if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".gif")) {
            Intent intent = new Intent(this, ImageViewerActivity.class);
            intent.setData(uri);
            startActivity(intent);
            return;
        }
        // The custom tab fills the page URL into the broadcast, which ClipboardReceiver copies.
        PendingIntent copyUrl = PendingIntent.getBroadcast(this, 0, new Intent(this, ClipboardReceiver.class), 0);
        // The copy-URL item sends the broadcast to ClipboardReceiver from inside the custom tab.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.addMenuItem(getString(R.string.label_copy_url), copyUrl);
        builder.build().launchUrl(this, uri);
    }
}
