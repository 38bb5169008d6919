/*
 * Listens to an HTML board-list parse: parsed boards go to the repository's parseBoards with the
 * wrapped boards callback, while a cancelled parse reports failure and starts another attempt.
 */
package app.thread.cache;

import app.board.parser.HtmlBoardListParser;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;

import java.util.List;

class RetryCallback implements HtmlBoardListParser.ParseListener {
    
    final ThreadListRepository.BoardsCallback callback;

	@Override
    public void onCancelled() {
        ((BoardListCallback) callback).callback.onFailure();
        // This retry passes false, whereas the null-list retry in BoardListCallback passes true.
        ThreadListRepository.retryBoards(owner, false, callback);
    }
    
    final ThreadListRepository owner;
    RetryCallback(ThreadListRepository repository, ThreadListRepository.BoardsCallback callback) {
        this.owner = repository;
        this.callback = callback;
    }
	@Override
    public void onParsed(List<BoardInfo> boards) {
        ThreadListRepository.parseBoards(owner, boards, callback);
    }
}
