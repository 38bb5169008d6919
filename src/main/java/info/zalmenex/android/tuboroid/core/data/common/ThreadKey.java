/*
 * Immutable identity of a thread, made of server, board id, timestamp and number. isSameBoard
 * compares only server and board id, while equals also requires the timestamp and number to match.
 */
package info.zalmenex.android.tuboroid.core.data.common;

public class ThreadKey {
    public final String server;
    public final String boardId;
    public final long timestamp;
    public final int number;

    public ThreadKey(String server, String boardId, long timestamp, int number) {
        this.server = server;
        this.boardId = boardId;
        this.timestamp = timestamp;
        this.number = number;
    }

    public boolean isSameBoard(ThreadKey key) {
        // A null argument, or a null server or board id on this key, throws NullPointerException.
        return server.equals(key.server) && boardId.equals(key.boardId);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ThreadKey) {
            ThreadKey key = (ThreadKey) obj;
            return isSameBoard(key) && timestamp == key.timestamp && number == key.number;
        } else {
            // Any object that is not a ThreadKey falls back to identity comparison.
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Uses only server and board id, which equal keys always share. As a result, all threads
        // on the same board get the same hash code.
        return server.hashCode() + boardId.hashCode();
    }

    @Override
    public String toString() {
        // Leaves out the timestamp and number, so different threads on one board print the same
        // text.
        return server + ":" + boardId;
    }
}
