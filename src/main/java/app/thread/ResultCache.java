/*
 * Serves search results for a query, from one remembered result set when possible and otherwise by
 * running a ResultFetcher and forwarding its events. Pages from the fetcher are gathered into one
 * list. That list is stored with its query as the new cached entry only when the fetch completes.
 */
package app.thread;

import app.thread.cache.AppServices;

import info.zalmenex.android.tuboroid.core.data.x2ch.Find2chResultInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class ResultCache
{
    /**
     * Held softly, so the garbage collector may clear the entry under memory pressure. A cleared
     * or null reference simply means the next call fetches again.
     */
    public SoftReference<CacheEntry> cache;

    private AppServices app;

    public ResultCache(AppServices app)
    {
        this.app = app;
        this.cache = null;
    }

    public ResultFetcher loadResults(final String query,
            final int searchOption,
            boolean forceReload,
            final ResultFetcher.FetchListener listener)
    {
        // A hit needs forceReload to be false and a live entry with an equal query. It replays the
        // size, the whole list and completion at once, then returns null, so the caller gets no
        // fetcher to cancel. For a cached list of 250 items, onCount receives 250.
        if (!forceReload && this.cache != null) {
            CacheEntry entry = this.cache.get();
            if (entry != null && entry.query.equals(query)) {
                listener.onCount(entry.results.size());
                listener.onResults(entry.results);
                listener.onComplete();
                return null;
            }
        }

        final ArrayList<Find2chResultInfo> results = new ArrayList();

        ResultFetcher fetcher = new ResultFetcher(this.app.getContext(), this.app.getTaskQueue());

        fetcher.search(query, searchOption, new ResultFetcher.FetchListener()
        {

            @Override
            public void onStart()
            {
                listener.onStart();
            }

            @Override
            public void onCancel()
            {
                listener.onCancel();
            }

            @Override
            public void onError()
            {
                listener.onError();
            }

            @Override
            public void onCount(int count)
            {
                listener.onCount(count);
            }

            @Override
            public void onResults(ArrayList<Find2chResultInfo> subresults)
            {
                // Each page is added to the running list before it is forwarded, so the stored
                // entry ends up holding every page in arrival order.
                results.addAll(subresults);

                listener.onResults(subresults);
            }

            @Override
            public void onComplete()
            {
                // Stored only on completion, so a cancelled or failed search leaves the previous
                // entry in place.
                cache = new SoftReference(new CacheEntry(query, results));
                listener.onComplete();
            }
        });
        return fetcher;
    }

    static class CacheEntry {
        public final String query;
        public final ArrayList<Find2chResultInfo> results;
        public CacheEntry(String query, ArrayList<Find2chResultInfo> results)
        {
            this.query = query;
            this.results = results;
        }
    }
}
