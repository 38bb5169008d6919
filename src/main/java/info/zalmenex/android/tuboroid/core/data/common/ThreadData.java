/*
 * Mutable state for one thread. It holds a key, name and path, header and cache string maps, mail
 * and message strings, and the flags loaded, dirty, named and authRequired.
 */
package info.zalmenex.android.tuboroid.core.data.common;

import java.util.HashMap;

public class ThreadData {
    public boolean dirty = false;
    public String key;
    public String name;
    public String path;
    public HashMap<String, String> headers;
    public HashMap<String, String> cache;
    public boolean loaded;
    public String mail;
    public String message;
    public boolean named;
    public boolean authRequired;

    public ThreadData(String key, String name, String path) {
        this.key = key;
        this.name = name;
        this.path = path;
        // The maps start empty. mail and message stay null, and named and authRequired stay false,
        // until they are assigned.
        this.headers = new HashMap<String, String>();
        this.cache = new HashMap<String, String>();
        this.loaded = false;
    }
}
