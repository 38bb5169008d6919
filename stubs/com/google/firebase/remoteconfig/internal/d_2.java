// Stand-in for the config store of the Firebase remote config library: holds one container and,
// when given a file, writes each stored container to it as JSON.
package com.google.firebase.remoteconfig.internal;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class d_2 {
    private final File file;
    private volatile e_2 container;

    /** file may be null: the container is then kept in memory only. */
    public d_2(File file) {
        this.file = file;
    }

    public e_2 get() {
        return container;
    }

    public static void a(d_2 store, e_2 config) throws IOException {
        if (store.file != null && config != null) {
            try (OutputStream out = new FileOutputStream(store.file)) {
                out.write(toJson(config).getBytes(StandardCharsets.UTF_8));
            }
        }
        store.container = config;
    }

    private static String toJson(e_2 config) throws IOException {
        try {
            JSONObject values = new JSONObject();
            for (Map.Entry<String, String> e : config.getValues().entrySet()) {
                values.put(e.getKey(), e.getValue());
            }
            JSONObject json = new JSONObject();
            json.put("fetch_time", config.getFetchTime());
            json.put("values", values);
            return json.toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
