/*
 * Holds the write key, extend token and confirmation flag under one lock, so callers on any thread
 * see consistent values.
 */
package app.thread;

/**
 * The app's post state: the server's write key and extend token, and whether the user accepted
 * the server's notice. A null key is stored as "".
 */
public class PostState {
    private String writeKey = "";
    private String writeKeyExtendToken = "";
    private boolean confirmed;

    public synchronized String getWriteKey() {
        return writeKey;
    }

    public synchronized void setWriteKey(String writeKey) {
        // Storing "" in place of null means getWriteKey never returns null.
        this.writeKey = (writeKey != null) ? writeKey : "";
    }

    public synchronized String getWriteKeyExtendToken() {
        return writeKeyExtendToken;
    }

    public synchronized void setWriteKeyExtendToken(String writeKeyExtendToken) {
        this.writeKeyExtendToken = (writeKeyExtendToken != null) ? writeKeyExtendToken : "";
    }

    public synchronized boolean isConfirmed() {
        return confirmed;
    }

    public synchronized void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    /**
     * Called on every final outcome of a post. The write key stays for later posts.
     */
    public synchronized void endPost() {
        // Clearing the token and the flag means the next post needs a fresh token and a fresh
        // confirmation. The write key is reused.
        writeKeyExtendToken = "";
        confirmed = false;
    }
}
