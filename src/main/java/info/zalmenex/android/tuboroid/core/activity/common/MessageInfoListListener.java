package info.zalmenex.android.tuboroid.core.activity.common;

import android.util.Log;

import cache.ThreadCache;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.common.EmptyModel;
import info.zalmenex.android.tuboroid.core.data.common.MessageInfo;
import info.zalmenex.android.tuboroid.lib.activity.base.NSimpleListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Each ThreadCache callback is re-posted as a task through activity.postTask. Every task except
 * ProgressTask first checks state.cancelled. The messages list collects appended and prepended
 * items so they can be saved, and ClearListTask empties it.
 */
class MessageInfoListListener implements ThreadCache.Listener {
    final MessageInfoListActivity activity;
    final NSimpleListActivity.LoadToken state;
    final boolean refresh;
    final ArrayList<MessageInfo> messages;

    /**
     * A null thread is skipped; otherwise the whole accumulated list is saved against it.
     */
    static void storeThreadInfo(MessageInfoListListener audiolistactivity, ThreadInfo threadinfo) {
    	if (threadinfo != null)
    		audiolistactivity.activity.getAgent().saveMessages(threadinfo, audiolistactivity.messages);
    }
    
	MessageInfoListListener(MessageInfoListActivity messageinfolistactivity, NSimpleListActivity.LoadToken c_21, boolean flag) {
        activity = messageinfolistactivity;
        state = c_21;
        refresh = flag;
        messages = new ArrayList<MessageInfo>();
    }

	@Override
	public void onThreadFetched(ThreadInfo threadinfo, boolean flag) {
		activity.postTask(new FetchResultTask(this, threadinfo, flag));
	}

	@Override
	public void onFetchFinished() {
        activity.postTask(new FinishLoadTask(this));
	}

	@Override
	public void onLoadingState(boolean flag) {
		activity.postTask(new LoadingStateTask(this, flag));
	}

	@Override
	public void onListCleared() {
        activity.postTask(new ClearListTask(this));
	}

	/**
	 * A thread loaded from cache goes through the same task as a fetched one, with append false.
	 */
	@Override
	public void onThreadLoaded(ThreadInfo threadinfo) {
        activity.postTask(new FetchResultTask(this, threadinfo, false));

	}

	@Override
	public void onLoadingStart(EmptyModel emptymodel, boolean flag) {
		activity.postTask(new LoadingStartTask(this, flag));
	}

	@Override
	public void onMessageInfoListFetchStarted(ThreadInfo threadinfo) {
		// The thread info must be non-null here, since it is dereferenced for the log line.
		Log.i("MessageInfoListActivity", (new StringBuilder()).append("\u25A0 onMessageInfoListFetchStarted: \u30B9\u30EC\u30C3\u30C9\u540D=").append(threadinfo.threadName).toString());
        activity.postTask(new UpdateScrollTask(this));
	}

	@Override
	public void onProgress(boolean flag) {
		activity.postTask(new ProgressTask(this, flag));
	}

	@Override
	public void onMessagesAppended(List<MessageInfo> list) {
        activity.postTask(new AppendListTask(this, list));

	}

	@Override
	public void onMessagesPrepended(List<MessageInfo> list) {
        activity.postTask(new PrependListTask(this, list));
	}
}
