/*
 * Searches thread titles for a keyword taken from the intent extra or the search bar, and fills a
 * ResultAdapter as the agent's fetcher reports pages. setKeyword records the keyword and a
 * Find2chKeyInfo. The key's bookmark flag comes from the stored bookmark list and is toggled by
 * the toolbar actions. loadThreads then cancels any running fetcher, clears the list and starts a
 * new search under a fresh load token. Every fetch callback is posted as a task and checked
 * against that token, so late results of an older search are dropped.
 */
package info.zalmenex.android.tuboroid.core.activity.x2ch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import agent.TuboroidAgent;
import app.adapter.BaseDataAdapter;
import app.adapter.SortedListAdapter;
import app.thread.ResultFetcher;

import info.zalmenex.android.tuboroid.core.activity.base.SearchableListActivity;
import info.zalmenex.android.tuboroid.core.activity.common.MessageInfoListActivity;
import info.zalmenex.android.tuboroid.core.data.common.BookmarkItem;
import info.zalmenex.android.tuboroid.core.data.x2ch.Find2chKeyInfo;
import info.zalmenex.android.tuboroid.core.data.x2ch.Find2chResultInfo;
import info.zalmenex.android.tuboroid.lib.activity.base.NSimpleListActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import jp.emprise.android.x2chGear.R;

/**
 * スレッド検索. Lists the threads whose titles match the keyword; the keyword can be bookmarked.
 */
public class Find2chSearchActivity extends SearchableListActivity {

    /**
     * One result per row: the thread title, then the board and the message count.
     */
    static class ResultAdapter extends SortedListAdapter<Find2chResultInfo> {
        ResultAdapter(Activity activity) {
            super(activity);
        }

        @Override
        protected View createView(Find2chResultInfo item) {
            // Rows use the platform two-line layout, whose text1 and text2 views bindView fills.
            return activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null);
        }

        @Override
        protected View bindView(View view, Find2chResultInfo item, ViewGroup parent) {
            ((TextView) view.findViewById(android.R.id.text1)).setText(item.threadName);
            ((TextView) view.findViewById(android.R.id.text2)).setText(item.boardName + " (" + item.onlineCount + ")");
            return view;
        }
    }

    /**
     * Null until setKeyword runs; while null, loadThreads only opens the search bar.
     */
    String keyword;
    /**
     * The running search is kept here so that a new search or onDestroy can cancel it.
     */
    ResultFetcher fetcher;
    /**
     * Rebuilt on each setKeyword, so bookmark and hit-count updates go to the key that is current.
     */
    Find2chKeyInfo searchKey;

    @Override
    protected BaseDataAdapter<?> createListAdapter() {
        return new ResultAdapter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find2ch_search);
        setTitle(R.string.title_search);
        // Only a non-blank extra sets a keyword, and it is trimmed first; otherwise keyword stays
        // null.
        String extra = getIntent().getStringExtra("KEY_SEARCH_KEYWORD");
        if (extra != null && extra.trim().length() > 0)
            setKeyword(extra.trim());
    }

    @Override
    protected void onDestroy() {
        // The running search is cancelled along with the screen.
        if (fetcher != null)
            fetcher.cancel();
        super.onDestroy();
    }

    private String getKeywordUri(String text) {
        try {
            // The keyword is URL-encoded as UTF-8 into the search URL format. Java always supports
            // UTF-8, so the raw-text fallback is not reached.
            return getString(R.string.find_2ch_search_url, URLEncoder.encode(text, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            return getString(R.string.find_2ch_search_url, text);
        }
    }

    /**
     * Takes a new keyword. The star shows it unbookmarked until the stored bookmarks say otherwise.
     */
    private void setKeyword(String text) {
        keyword = text;
        searchKey = new Find2chKeyInfo(text, getKeywordUri(text));
        updateToolbarButtons();
        setTitle(getString(R.string.title_search) + ": " + text);
        EditText edit = findViewById(R.id.search_bar_text);
        if (edit != null)
            edit.setText(text);

        // The key is captured, so a lookup that finishes after a later setKeyword marks the older
        // key, not the current searchKey.
        final Find2chKeyInfo key = searchKey;
        getAgent().fetchBookmarkList(new TuboroidAgent.BookmarkListCallback() {
            @Override
            public void onBookmarkListLoaded(ArrayList<BookmarkItem> list) {
                for (BookmarkItem item : list) {
                    // The first search bookmark with the same keyword decides and ends the loop.
                    // If nothing matches, the flag stays false.
                    if (item.isSearch() && key.keyword.equals(item.getSearchKey().keyword)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                key.isBookmark = true;
                                updateToolbarButtons();
                            }
                        });
                        return;
                    }
                }
            }
        });
    }

    @Override
    protected void loadThreads(boolean force) {
        // With no keyword there is nothing to search, so the user is asked for one.
        if (keyword == null) {
            showSearchBar();
            return;
        }
        if (fetcher != null)
            fetcher.cancel();
        // Each search gets its own token, which every callback checks before it touches the
        // screen.
        final NSimpleListActivity.LoadToken token = newLoadToken();
        final ResultAdapter adapter = (ResultAdapter) listAdapter;
        // The list is emptied before the new results start appending.
        adapter.replaceItems(new ArrayList<Find2chResultInfo>(), null);
        getStatusView().setBusy(true);

        // The listener runs on the fetcher's thread, or at once for a cached result; every step
        // goes to the UI thread and is dropped once a newer search has started.
        fetcher = getAgent().searchThreads(keyword, force, new ResultFetcher.FetchListener() {
            @Override
            public void onStart() {
                // The fetcher sends no start; a failed page reaches onError.
            }

            @Override
            public void onCount(final int count) {
                postTask(new Runnable() {
                    @Override
                    public void run() {
                        // The reported total is stored on the current key only while this search
                        // is still live.
                        if (!token.cancelled && searchKey != null)
                            searchKey.hitCount = count;
                    }
                });
            }

            @Override
            public void onResults(final ArrayList<Find2chResultInfo> resultList) {
                postTask(new Runnable() {
                    @Override
                    public void run() {
                        if (!token.cancelled)
                            adapter.appendItems(resultList, null);
                    }
                });
            }

            @Override
            public void onComplete() {
                // Completion passes 0, so the busy state ends without a toast. A cancel reports
                // the network as offline, and an error reports a failed search.
                finishSearch(token, 0);
            }

            @Override
            public void onCancel() {
                finishSearch(token, R.string.toast_network_is_offline);
            }

            @Override
            public void onError() {
                finishSearch(token, R.string.toast_search_failed);
            }
        });
    }

    /**
     * Ends the busy state of a live search, with a toast when messageId is not 0.
     */
    private void finishSearch(final NSimpleListActivity.LoadToken token, final int messageId) {
        postTask(new Runnable() {
            @Override
            public void run() {
                if (token.cancelled)
                    return;
                getStatusView().setBusy(false);
                if (messageId != 0)
                    Toast.makeText(Find2chSearchActivity.this, messageId, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Searches for the query; an empty query (the closed search bar) keeps the current keyword.
     */
    @Override
    protected void filterThreads(String query) {
        // Blank queries are ignored, so closing the search bar does not restart the search.
        if (query == null || query.trim().length() == 0)
            return;
        setKeyword(query.trim());
        // A search from the bar runs at once with force set, while onCreate only sets the keyword.
        loadThreads(true);
    }

    @Override
    protected boolean isBookmarked() {
        return searchKey != null && searchKey.isBookmark;
    }

    @Override
    protected void addBookmark() {
        setBookmark(true);
    }

    @Override
    protected void removeBookmark() {
        setBookmark(false);
    }

    private void setBookmark(boolean on) {
        if (searchKey == null)
            return;
        // The flag is set before the agent call, so the refresh at the end shows the new state at
        // once. The agent receives a new Find2chKeyInfo built from searchKey.
        searchKey.isBookmark = on;
        getAgent().updateSearchKeyBookmark(new Find2chKeyInfo(searchKey), new Runnable() {
            @Override
            public void run() {
                // The completion runnable may run off the UI thread, so the toolbar refresh is
                // posted back to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateToolbarButtons();
                    }
                });
            }
        });
        updateToolbarButtons();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A null item opens nothing.
        Find2chResultInfo result = ((ResultAdapter) listAdapter).getItemAt(position);
        if (result == null)
            return;
        Intent intent = new Intent(this, MessageInfoListActivity.class);
        // The result's uri becomes the thread screen's data, and the title and count go along as
        // extras.
        intent.setData(Uri.parse(result.uri));
        intent.putExtra("KEY_MAYBE_THREAD_NAME", result.threadName);
        intent.putExtra("KEY_MAYBE_ONLINE_COUNT", result.onlineCount);
        startActivity(intent);
    }
}
