/*
 * Mutable holder for one named response. It stores a path, title and summary, two string maps for
 * headers and cached values, and loaded and dirty flags, both of which start false.
 */
package info.zalmenex.android.tuboroid.core.data.common;

import java.util.HashMap;

public class ResponseData {
    public boolean dirty = false;
    public String name;
    public String path;
    public String title;
    public String summary;
    public HashMap<String, String> headers;
    public HashMap<String, String> cache;
    public boolean loaded;

    public ResponseData(String name, String path, String title, String summary) {
        this.name = name;
        this.path = path;
        this.title = title;
        this.summary = summary;
        // Both maps start empty, so callers can put entries without checking for null.
        this.headers = new HashMap<String, String>();
        this.cache = new HashMap<String, String>();
        this.loaded = false;
    }
}
