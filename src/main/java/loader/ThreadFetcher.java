/*
 * Adapts a board's thread list loader to a simpler Listener: received batches become onLoaded,
 * completion becomes onFinish and failure becomes onError. start builds this mapping on the
 * caller's thread, then posts the loader's creation and start to the given handler.
 */
package loader;

import android.os.Handler;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;

import java.util.List;

import loader.ThreadListRequest;

/**
 * Fetches a board's thread list through the board's subject loader and reports it to a Listener.
 */
public class ThreadFetcher {
    public interface Listener {
        void onLoaded(List<ThreadInfo> threads);

        void onError();

        void onFinish();
    }

    private final BoardInfo board;
    private final Listener listener;

    public ThreadFetcher(BoardInfo board, Listener listener) {
        this.board = board;
        this.listener = listener;
    }

    /**
     * The loader is started through h, because callers run on the database worker and HTTP tasks
     * must start on the main thread.
     */
    public void start(Handler h) {
        // Each callback passes straight through, so onLoaded may fire once per batch before
        // onFinish.
        final ThreadListRequest.Listener adapter = new ThreadListRequest.Listener() {
            @Override
            public void onReceived(List<ThreadInfo> threads) {
                listener.onLoaded(threads);
            }

            @Override
            public void onCompleted() {
                listener.onFinish();
            }

            @Override
            public void onFailed() {
                listener.onError();
            }
        };
        h.post(new Runnable() {
            @Override
            public void run() {
                // Each start call creates its own loader, so starting a fetcher again launches a
                // separate load.
                board.createThreadListLoader(adapter).start();
            }
        });
    }
}
