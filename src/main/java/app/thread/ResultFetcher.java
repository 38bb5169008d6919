/*
 * Runs a paged search. Each page is a SearchLoader on the shared task queue, and its result is
 * handed to this fetcher's single-thread executor. There it is reported to the listener, and the
 * executor decides whether to request the next page. cancel queues a flag change on the same
 * executor, so page results processed after it are reported as errors instead of being delivered.
 */
package app.thread;

import android.content.Context;

import app.bbs.request.SearchLoader;

import info.zalmenex.android.tuboroid.core.data.x2ch.Find2chResultInfo;
import info.zalmenex.android.tuboroid.lib.aplication.NSimpleApplication;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.task.TaskQueue;

public class ResultFetcher {
    private TaskQueue taskQueue;
    final ExecutorService executor;
    private Context context;
    boolean running;

    public ResultFetcher(Context context, TaskQueue taskQueue) {
        this.context = context;
        // One thread per fetcher orders cancel against pending page results, so running is only
        // written and read on this executor. Its thread ends after a second idle, and a later task
        // starts another.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        this.executor = pool;
        this.taskQueue = taskQueue;
        this.running = true;
    }

    public void search(final String query, final int searchOption, final FetchListener listener) {
        // With no network the listener gets onCancel and no request is made.
        if (!NSimpleApplication.isNetworkConnected(this.context)) {
            listener.onCancel();
        } else {
            // Pages are numbered from 0. Only page 0's result reports the total count.
            this.fetchPage(query, 0, searchOption, listener);
        }
    }

    public void fetchPage(String query, int page, final int searchOption, final FetchListener listener) {
        SearchLoader task = new SearchLoader(this.context, query, new FetchAdapter(this, page, listener, query, searchOption));
        this.taskQueue.enqueue(task);
    }

    public void cancel() {
        // Submitted rather than set directly, so the change is ordered after any page result
        // already queued on the executor, and that result still sees running as true.
        this.executor.submit(
                new Runnable() {
                    @Override
                    public void run() {
                        running = false;
                    }
                }
        );
    }

    // 検索状態リスナ
    public interface FetchListener {
        public void onStart();
        public void onCount(int count);
        public void onResults(ArrayList<Find2chResultInfo> resultList);
        public void onComplete();
        public void onCancel();
        public void onError();
    }

    // ページの検索結果リスナ
    class FetchAdapter implements SearchLoader.SearchListener {

        final int page;
        final FetchListener listener;
        final String query;
        final int option;
        final ResultFetcher outer;

        FetchAdapter(ResultFetcher fetcher, int page, FetchListener aListener, String aQuery, int searchOption) {
            this.outer = fetcher;
            this.page = page;
            this.listener = aListener;
            this.query = aQuery;
            this.option = searchOption;
        }

        @Override
        public void onSuccess(ArrayList<Find2chResultInfo> result, int resultCount) {
            // Success and failure hop onto the fetcher's executor so that running is checked
            // there. A loader cancel instead reports onError directly, without going through the
            // executor.
            outer.executor.submit(new ResultRunnable(this, resultCount, result));
        }

        @Override
        public void onFailure() {
            outer.executor.submit(new FailureRunnable(this));
        }

        @Override
        public void onCancel() {
            this.listener.onError();
        }


        // ページの実行結果
        class ResultRunnable implements Runnable {

            ResultRunnable(FetchAdapter adapter, int count, ArrayList<Find2chResultInfo> list) {
                this.adapter = adapter;
                this.list = list;
                this.count = count;
            }

            @Override
            public void run() {
                if (adapter.outer.running) {

                    if (adapter.page == 0) {
                        adapter.listener.onCount(this.count);
                    }

                    adapter.listener.onResults(this.list);

                    // 残りがあれば次のページを取得する
                    if (this.count >= (adapter.page + 1) * 100 && adapter.page < 10) {
                        adapter.outer.fetchPage(adapter.query, adapter.page + 1, adapter.option, adapter.listener);
                    } else {
                        adapter.listener.onComplete();
                    }

                } else {
                    // A result that arrives after cancel is dropped, and the listener sees
                    // onError.
                    adapter.listener.onError();
                }
            }

            final FetchAdapter adapter;
            final ArrayList<Find2chResultInfo> list;
            final int count;
        }

        // エラーの場合
        class FailureRunnable implements Runnable {
            FailureRunnable(FetchAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public void run() {
                if (adapter.outer.running) {
                    // A failed page ends the search with onError, and no later page is requested.
                    adapter.listener.onError();
                } else {
                    adapter.listener.onError();
                }
            }

            final FetchAdapter adapter;
        }
    }
}
