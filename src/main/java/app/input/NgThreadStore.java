/*
 * Keeps a process-wide set of blocked thread ids as decimal strings, persisted as one
 * comma-separated preference "ng_thread_ids". initialize loads the list and must run before
 * getInstance, which otherwise throws IllegalStateException. Calling initialize again replaces the
 * instance and reloads from preferences. Every add or remove that changes the list rewrites the
 * whole preference.
 */
package app.input;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class NgThreadStore {
    private static NgThreadStore instance;

    public static NgThreadStore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("not init.");
        }
        return instance;
    }

    public static void initialize(Context context) {
        instance = new NgThreadStore(context);
    }

    /**
     * Ids are kept in insertion order; addThreadId never adds a duplicate.
     */
    private List<String> threadIds;

    private Context context;
    private SharedPreferences prefs;

    public void addThreadId(long threadId) {
        String s = String.valueOf(threadId);
        // An id already present is neither added again nor saved.
        if (!threadIds.contains(s)) {
            threadIds.add(s);
            save();
        }
    }

    private void save() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        }
        SharedPreferences.Editor editor = prefs.edit();
        // スレッドIDをカンマ区切りで連結する
        String joined;
        // Joins the ids with commas, for example ["12","34"] becomes "12,34", one id becomes "12",
        // and an empty list becomes "".
        Iterator<String> iterator = threadIds.iterator();
        if (!iterator.hasNext()) {
            joined = "";
        } else {
            String first = iterator.next();
            if (!iterator.hasNext()) {
                joined = Objects.toString(first, "");
            } else {
                StringBuilder builder = new StringBuilder(256);
                if (first != null) {
                    builder.append(first);
                }
                while (iterator.hasNext()) {
                    builder.append(",");
                    String next = iterator.next();
                    if (next != null) {
                        builder.append(next);
                    }
                }
                joined = builder.toString();
            }
        }
        // commit writes synchronously before returning.
        editor.putString("ng_thread_ids", joined).commit();
    }

    public boolean containsThreadId(long threadId) {
        String s = String.valueOf(threadId);
        return threadIds.contains(s);
    }

    public void removeThreadId(long threadId) {
        String s = String.valueOf(threadId);
        if (threadIds.contains(s)) {
            // Passing a String selects remove(Object), which drops the first matching entry rather
            // than an index.
            threadIds.remove(s);
            save();
        }
    }

    private NgThreadStore(Context context) {
        this.context = context;
        threadIds = new ArrayList<String>();

        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        String ids = prefs.getString("ng_thread_ids", "");
        // An empty value is skipped because "".split(",") would yield one empty id. "12,34" loads
        // as ["12","34"] into a mutable ArrayList.
        if (ids.length() > 0)
            threadIds.addAll(Arrays.asList(ids.split(",")));
    }
}
