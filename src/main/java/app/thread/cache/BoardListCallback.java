/*
 * Handles a finished board load: an empty result starts another load with the flag set to true,
 * and a real list is handed to the repository for delivery through the same load callback.
 */
package app.thread.cache;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;

import java.util.List;

class BoardListCallback implements ThreadListRepository.BoardsCallback {
	final ThreadListRepository.LoadCallback callback;
	final ThreadListRepository owner;
	BoardListCallback(ThreadListRepository repository, ThreadListRepository.LoadCallback callback) {
		this.owner = repository;
		this.callback = callback;
	}

	@Override
	public void onBoardsLoaded(List<BoardInfo> boards) {
		if (boards == null) {
        	ThreadListRepository.loadBoards(owner, true, callback);
        } else {
        	ThreadListRepository.deliverBoards(owner, boards, callback);
        }
	}
}
