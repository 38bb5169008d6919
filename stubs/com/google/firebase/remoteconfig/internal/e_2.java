// Stand-in for the config container of the Firebase remote config library: the key/value pairs
// of one fetch and the time of that fetch.
package com.google.firebase.remoteconfig.internal;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class e_2 {
    private final Map<String, String> values;
    private final long fetchTime;

    public e_2(Map<String, String> values, long fetchTime) {
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
        this.fetchTime = fetchTime;
    }

    public Map<String, String> getValues() {
        return values;
    }

    /** Milliseconds since the epoch. */
    public long getFetchTime() {
        return fetchTime;
    }
}
