/*
 * Wraps a blocking TextFetcher call as an RxJava Single: each subscription runs the fetch on the
 * subscribing thread and emits either the text or the failure.
 */
package task;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import text.TextFetcher;

/**
 * Fetches one text for a Single; an error goes to the emitter.
 */
public class TextFetchTask implements SingleOnSubscribe<String> {
    private final TextFetcher fetcher;
    private final String url;

    public TextFetchTask(TextFetcher fetcher, String url) {
        this.fetcher = fetcher;
        this.url = url;
    }

    @Override
    public void subscribe(SingleEmitter<String> emitter) {
        try {
            emitter.onSuccess(fetcher.fetch(url));
        } catch (Exception e) {
            // tryOnError drops the error if the Single is already disposed, instead of passing it
            // to the global error handler.
            emitter.tryOnError(e);
        }
    }
}
