/*
 * Holds one thread search result for a ListItem-based list: the thread id and name, the board
 * name, the online count, the URI and a pink flag, all set once by the constructor.
 */
package info.zalmenex.android.tuboroid.core.data.x2ch;

import app.adapter.ListItem;

public class Find2chResultInfo implements ListItem {
    @SuppressWarnings("unused")
    private static final String TAG = "Find2chResultInfo";

    public long threadId;

    public String threadName;

    public String boardName;

    public int onlineCount;

    public String uri;

    public boolean isPink;

    public Find2chResultInfo(long threadId, String threadName, String boardName, int onlineCount, String uri,
            boolean isPink) {
        this.threadId = threadId;
        this.boardName = boardName;
        this.threadName = threadName;
        this.onlineCount = onlineCount;
        this.uri = uri;
        this.isPink = isPink;
    }

    @Override
    public long getId() {
        return 0;
    }
}
