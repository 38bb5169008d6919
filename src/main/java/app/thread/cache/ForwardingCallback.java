/*
 * Wraps a board-list load callback so that each of the three outcomes is passed to the wrapped
 * callback, when there is one, and then clears the repository's loading state.
 */
package app.thread.cache;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.lib.activity.base.NSimpleExpandableListActivity;

import java.util.ArrayList;

class ForwardingCallback implements ThreadListRepository.LoadCallback {
	final ThreadListRepository.LoadCallback delegate;
	final ThreadListRepository owner;
	ForwardingCallback(ThreadListRepository repository, ThreadListRepository.LoadCallback callback) {
		this.owner = repository;
		this.delegate = callback;
	}

    @Override
    public void onComplete() {
        final ThreadListRepository.LoadCallback target = delegate;
        if (target != null) {
			target.onComplete();
        }
        // Runs even without a delegate, so every outcome clears the loading state.
        ThreadListRepository.clearLoading(owner);
    }

    @Override
    public void onDataLoaded(ArrayList<String> boardTitles, ArrayList<ArrayList<BoardInfo>> boardLists,
            NSimpleExpandableListActivity.ExpandState status) {
        final ThreadListRepository.LoadCallback target = delegate;
        if (target != null) {
			target.onDataLoaded(boardTitles, boardLists, status);
        }
        ThreadListRepository.clearLoading(owner);
    }

    @Override
    public void onFailure() {
        final ThreadListRepository.LoadCallback target = delegate;
        if (target != null) {
			target.onFailure();
        }
        ThreadListRepository.clearLoading(owner);
    }
}
