/*
 * One stored push token with a database id, an int type and a token string. It is built either
 * fresh with id 0 or from a cursor row with columns _id, type and token, the names listed in
 * Columns. Equality and hashing use the token string alone, so two rows with different ids or
 * types but the same token count as equal.
 */
package info.zalmenex.android.tuboroid.core.data.common;

import android.database.Cursor;

import app.adapter.ListItem;

public class PushToken implements ListItem {
    public final long id;

    public final int type;

    public final String token;

    public PushToken(int type, String token) {
        super();
        // A token built here has id 0 until it is read back from a database row.
        this.id = 0;
        this.type = type;
        this.token = token;
    }

    public PushToken(Cursor c) {
        super();
        // The cursor must be positioned on a row that has all three columns named in
        // Columns.COLUMNS.
        this.id = c.getLong(c.getColumnIndex("_id"));
        type = c.getInt(c.getColumnIndex("type"));
        token = c.getString(c.getColumnIndex("token"));
    }

    public static class Columns {
        public static final String[] COLUMNS = {"_id", "type", "token"};
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PushToken) {
            // Only the token is compared. A plain String with the same text also counts as equal
            // to this object.
            return ((PushToken) o).token.equals(this.token);
        } else if (o instanceof String) {
            return ((String) o).equals(this.token);
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the token alone, matching equals. A null token throws NullPointerException.
        return token.hashCode();
    }
}
