/*
 * HTTP task that downloads a board's subject list and tells its listener whether the board exists.
 * Every path clears the listener after use, so it hears at most one outcome, and none at all after
 * a cancel.
 */
package loader;

import http.HttpTask;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;

import java.io.BufferedReader;
import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * Confirms that a board exists: its subject.txt must hold at least one thread line.
 */
public abstract class BoardRequest extends HttpTask {

    public interface Listener {
        void onBoardFound(BoardInfo board);

        void onBoardNotFound();
    }

    private final BoardInfo board;
    private Listener listener;

    public BoardRequest(BoardInfo board, Listener listener) {
        super(board.getSubjectsUri());
        this.board = board;
        this.listener = listener;
    }

    @Override
    protected void onResponse(HttpResponse response, BufferedReader reader)
            throws IOException, InterruptedException {
        boolean found = false;
        try {
            String line;
            // Reading stops at the first line that has text before ".dat<>"; a line that starts
            // with the marker does not count, since indexOf must be above 0.
            while ((line = reader.readLine()) != null) {
                // A thread line looks like "<dat>.dat<>title (count)".
                if (line.indexOf(".dat<>") > 0) {
                    found = true;
                    break;
                }
            }
        } finally {
            // Closed even when reading throws.
            reader.close();
        }
        // An interrupt is raised instead of reported, so an interrupted task never calls the
        // listener; the check also clears the interrupt flag.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        if (listener != null) {
            if (found) {
                listener.onBoardFound(board);
            } else {
                listener.onBoardNotFound();
            }
        }
        // Cleared so no later callback on this task can reach the listener again.
        listener = null;
    }

    @Override
    protected void onFailure(boolean useCache) {
        if (listener != null) {
            // Any failure is reported as the board not existing; useCache plays no part.
            listener.onBoardNotFound();
        }
        listener = null;
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }
}
