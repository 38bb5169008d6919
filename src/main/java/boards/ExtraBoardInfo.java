package boards;

import info.zalmenex.android.tuboroid.core.data.common.ThreadKey;
import info.zalmenex.android.tuboroid.core.data.x2ch.BoardInfoTalk;

/**
 * A board on a host that is not a talk host. Its URLs are built on the stored server.
 */
public class ExtraBoardInfo extends BoardInfoTalk {
    public ExtraBoardInfo(long id, String category, String title, ThreadKey key) {
        super(id, category, title, key);
    }

    protected ExtraBoardInfo(ExtraBoardInfo basis) {
        super(basis);
    }

    @Override
    public ExtraBoardInfo copy() {
        return new ExtraBoardInfo(this);
    }

    @Override
    public ExtraBoardInfo clone() {
        return new ExtraBoardInfo(this);
    }

    @Override
    public String getBoardUrl() {
        return "https://" + serverDef.server + "/" + serverDef.boardId + "/";
    }

    @Override
    public synchronized String getSubjectsUri() {
        // The URL is built on the first call and kept in subjectsUri; the lock keeps concurrent
        // first calls from building it twice.
        if (subjectsUri == null) {
            subjectsUri = getBoardUrl() + "subject.txt";
        }
        return subjectsUri;
    }
}
