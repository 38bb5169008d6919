/*
 * Base for the app's plain list screens. It builds the subclass's adapter at creation, tracks
 * whether the screen is active, and drives an optional progress bar and busy indicator found by id
 * in the layout. A background load gets its token from newLoadToken and sends UI work through
 * postTask. When the load ends, onLoadCompleted hides the busy indicator and calls the
 * onListUpdated hook, and destroying the screen cancels whatever token is current.
 */
package info.zalmenex.android.tuboroid.lib.activity.base;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import app.adapter.BaseDataAdapter;

import jp.emprise.android.x2chGear.R;

/**
 * A list screen whose adapter is created by the subclass. Loads are tracked with a LoadToken:
 * starting a new load cancels the token of the previous one, so its late results are dropped.
 */
public abstract class NSimpleListActivity extends ListActivity {

    /**
     * Handed to the listeners of one load. Every result runnable checks it before touching the UI.
     */
    public static class LoadToken {
        public volatile boolean cancelled;
    }

    /**
     * Toggles the busy indicator (R.id.list_busy) of the layout, if it has one.
     */
    public class StatusView {
        public void setBusy(boolean b) {
            View busy = findViewById(R.id.list_busy);
            if (busy != null)
                busy.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The same object that onCreate passes to setListAdapter.
     */
    public BaseDataAdapter<?> listAdapter;

    /**
     * True between onResume and onPause.
     */
    protected boolean isActive = false;

    /**
     * Bound to the main looper whichever thread builds the activity, so posted runnables always
     * run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final StatusView statusView = new StatusView();
    /**
     * Only the latest token is held; a newer token and onDestroy both cancel it.
     */
    private LoadToken currentToken;

    protected abstract BaseDataAdapter<?> createListAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the subclass's setContentView; ListActivity binds it again in
        // onContentChanged.
        listAdapter = createListAdapter();
        setListAdapter(listAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A load still running after the screen is gone then finds its token cancelled.
        if (currentToken != null)
            currentToken.cancelled = true;
        super.onDestroy();
    }

    /**
     * Cancels the token of the previous load and returns the one for a new load.
     */
    public LoadToken newLoadToken() {
        if (currentToken != null)
            currentToken.cancelled = true;
        currentToken = new LoadToken();
        return currentToken;
    }

    /**
     * Queues the runnable on the main looper, from any thread.
     */
    public void postTask(Runnable r) {
        mainHandler.post(r);
    }

    public void updateProgress(int cur, int max) {
        // The progress bar is optional in the layout; without it these calls do nothing.
        ProgressBar bar = findViewById(R.id.list_progress);
        if (bar == null)
            return;
        // Max is set before progress so the value is not clamped to the old range; e.g. with an
        // old max of 100, progress 300 of 500 would otherwise stick at 100.
        bar.setMax(max);
        bar.setProgress(cur);
    }

    public void updateSecondaryProgress(int cur, int max) {
        ProgressBar bar = findViewById(R.id.list_progress);
        if (bar == null)
            return;
        // Both setters share one max, so a call here also rescales the primary progress.
        bar.setMax(max);
        bar.setSecondaryProgress(cur);
    }

    public void showProgress(boolean show) {
        View bar = findViewById(R.id.list_progress);
        if (bar != null)
            bar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public StatusView getStatusView() {
        return statusView;
    }

    /**
     * Called after the adapter has taken a new list.
     */
    protected void onListUpdated() {
    }

    public void onLoadCompleted() {
        // The indicator is cleared before the hook runs, so the hook can show it again.
        statusView.setBusy(false);
        onListUpdated();
    }
}
