/*
 * Writes boards as text for a file store write, one board per line with name, category, server and
 * board id separated by tabs.
 */
package app.thread.cache;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;

import store.FileStore;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

class BoardListWriter implements FileStore.WriteCallback {
	final List boards;

	BoardListWriter(ThreadListRepository repository, List boards) {
		this.boards = boards;
	}

	@Override
	public void writeTo(Writer writer) throws IOException {
        // Every element must be a BoardInfo, since the raw list is cast here.
        for(BoardInfo board : (List<BoardInfo>) boards) {
			writer.append(board.boardName).append('\t');
			writer.append(board.boardCategory).append('\t');
			writer.append(board.serverDef.server).append('\t');
			writer.append(board.serverDef.boardId).append('\n');
        }
	}

}
