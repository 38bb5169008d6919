/*
 * Holds a search keyword with its URI, last search time, hit count and bookmark flag, created new
 * by the constructor or read back from a search_keys row.
 */
package info.zalmenex.android.tuboroid.core.data.x2ch;

import android.database.Cursor;

/**
 * A search keyword, stored in the search_keys table.
 */
public class Find2chKeyInfo {
    public long id;
    public String keyword;
    public String keywordUri;
    /**
     * Time of the search, in seconds.
     */
    public int prevTime;
    public int hitCount;
    public boolean isBookmark;

    /**
     * A new key, stamped with the current time.
     */
    public Find2chKeyInfo(String keyword, String keywordUri) {
        // Stays 0 until fromCursor replaces it with the row's _id.
        this.id = 0;
        this.keyword = keyword;
        this.keywordUri = keywordUri;
        // Milliseconds divided by 1000 give seconds, narrowed to int.
        this.prevTime = (int) (System.currentTimeMillis() / 1000);
        this.hitCount = 0;
        this.isBookmark = false;
    }

    public Find2chKeyInfo(Find2chKeyInfo src) {
        this.id = src.id;
        this.keyword = src.keyword;
        this.keywordUri = src.keywordUri;
        this.prevTime = src.prevTime;
        this.hitCount = src.hitCount;
        this.isBookmark = src.isBookmark;
    }

    /**
     * Reads a row of the search_keys table.
     */
    public static Find2chKeyInfo fromCursor(Cursor c) {
        // The constructor stamps the current time first, and prev_time then overwrites it.
        Find2chKeyInfo key = new Find2chKeyInfo(c.getString(c.getColumnIndex("keyword")),
                c.getString(c.getColumnIndex("keyword_uri")));
        key.id = c.getLong(c.getColumnIndex("_id"));
        key.prevTime = c.getInt(c.getColumnIndex("prev_time"));
        key.hitCount = c.getInt(c.getColumnIndex("hit_count"));
        key.isBookmark = c.getInt(c.getColumnIndex("bookmark_flg")) != 0;
        return key;
    }
}
