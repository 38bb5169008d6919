/*
 * Receives cache events for one load and turns each one into a task posted to the activity, which
 * then does the work. Each listener owns the message list built up from appended and prepended
 * batches, and the load token whose cancelled flag the list and load tasks check before acting.
 * Those tasks save the list against a thread through storeThreadInfo, and some of them leave a
 * callback for the activity as its pending action.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.util.Log;

import cache.ThreadCache;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.common.EmptyModel;
import info.zalmenex.android.tuboroid.core.data.common.MessageInfo;
import info.zalmenex.android.tuboroid.lib.activity.base.NSimpleListActivity;

import java.util.ArrayList;
import java.util.List;

class MessageInfoListListener implements ThreadCache.Listener {
    final MessageInfoListActivity activity;
    /**
     * The token for this load; once it is cancelled, the list and load tasks still in the queue
     * drop their work.
     */
    final NSimpleListActivity.LoadToken state;
    final boolean refresh;
    /**
     * Starts empty; appended batches go to the end and prepended batches go to index 0.
     */
    final ArrayList<MessageInfo> messages;

    /**
     * A null thread is skipped, so nothing is saved while the activity has no current thread.
     */
    static void storeThreadInfo(MessageInfoListListener listener, ThreadInfo thread) {
    	if (thread != null)
    		listener.activity.getAgent().saveMessages(thread, listener.messages);
    }
    
	MessageInfoListListener(MessageInfoListActivity activity, NSimpleListActivity.LoadToken state, boolean refresh) {
        this.activity = activity;
        this.state = state;
        this.refresh = refresh;
        messages = new ArrayList<MessageInfo>();
    }

	@Override
	public void onThreadFetched(ThreadInfo thread, boolean append) {
		// Only a task is posted here; the listener changes no state inside the callback itself.
		activity.postTask(new FetchResultTask(this, thread, append));
	}

	@Override
	public void onFetchFinished() {
        activity.postTask(new FinishLoadTask(this));
	}

	@Override
	public void onLoadingState(boolean loading) {
		activity.postTask(new LoadingStateTask(this, loading));
	}

	@Override
	public void onListCleared() {
        activity.postTask(new ClearListTask(this));
	}

	@Override
	public void onThreadLoaded(ThreadInfo thread) {
        // A loaded thread is handled like a fetch, with append false.
        activity.postTask(new FetchResultTask(this, thread, false));

	}

	@Override
	public void onLoadingStart(EmptyModel model, boolean reloading) {
		activity.postTask(new LoadingStartTask(this, reloading));
	}

	@Override
	public void onMessageInfoListFetchStarted(ThreadInfo thread) {
		// The thread must be non-null here because its name is read for the log.
		Log.i("MessageInfoListActivity", (new StringBuilder()).append("\u25A0 onMessageInfoListFetchStarted: \u30B9\u30EC\u30C3\u30C9\u540D=").append(thread.threadName).toString());
        activity.postTask(new UpdateProgressTask(this));
	}

	@Override
	public void onProgress(boolean show) {
		// ProgressTask does not check the cancelled flag, so this still takes effect after
		// cancellation.
		activity.postTask(new ProgressTask(this, show));
	}

	@Override
	public void onMessagesAppended(List<MessageInfo> list) {
        // The list is passed on as is; AppendListTask copies its items into messages.
        activity.postTask(new AppendListTask(this, list));

	}

	@Override
	public void onMessagesPrepended(List<MessageInfo> list) {
        activity.postTask(new PrependListTask(this, list));
	}
}
