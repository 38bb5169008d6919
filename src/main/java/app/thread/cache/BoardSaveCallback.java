/*
 * Reacts to a finished file store operation by recording the board in the thread list repository,
 * with the given task wrapped as the update's callback.
 */
package app.thread.cache;

import db.AsyncDatabase;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;

import store.FileStore;

class BoardSaveCallback implements FileStore.DoneCallback {
	final BoardInfo board;
	final Runnable onDone;
	final ThreadListRepository owner;
	BoardSaveCallback(ThreadListRepository repository, BoardInfo board, Runnable onDone) {
		this.owner = repository;
		this.board = board;
		this.onDone = onDone;
	}

	@Override
	public void onResult(boolean success) {
    	// The success flag is not read, so the board update follows every result.
    	owner.service.getThreadListRepository().updateBoard(board, new AsyncDatabase.RunnableCallback(onDone));
	}
}
