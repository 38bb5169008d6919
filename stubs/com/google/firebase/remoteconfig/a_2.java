// Stand-in for the client of the Firebase remote config library: settings, defaults, fetch and
// activate on one background thread. Values come from the defaults, as the stand-in fetch handler
// has no server.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.d_2;
import com.google.firebase.remoteconfig.internal.e_2;
import com.google.firebase.remoteconfig.internal.h_2;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import inject.ValueProvider;
import remoteconfig.ConfigCallable;
import remoteconfig.DefaultValueSupplier;
import remoteconfig.FetchSettings;
import remoteconfig.FetchThenCallback;
import remoteconfig.VoidResultMapper;

@SuppressWarnings("unchecked")
public class a_2 {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final d_2 fetched;
    private final d_2 active;
    private final h_2 handler = new h_2();
    private volatile Map<String, String> defaults = Collections.emptyMap();
    private volatile FetchSettings settings = new FetchSettings.Builder().build();
    private final ValueProvider analytics = DefaultValueSupplier.INSTANCE;

    /** dir holds the fetched and active config files; null keeps both in memory only. */
    public a_2(File dir) {
        fetched = new d_2(dir == null ? null : new File(dir, "remote_config_fetched.json"));
        active = new d_2(dir == null ? null : new File(dir, "remote_config_active.json"));
    }

    public static void a(a_2 rc, FetchSettings settings) {
        rc.settings = settings;
    }

    public static Task<Boolean> b(a_2 rc, Void ignored) {
        return rc.activate();
    }

    public static Boolean d(a_2 rc, Task task) {
        return task.isSuccessful();
    }

    public Task<Void> setConfigSettingsAsync(FetchSettings settings) {
        return Tasks.call(executor, new ConfigCallable(this, settings));
    }

    public void setDefaults(Map<String, String> values) {
        defaults = Collections.unmodifiableMap(new HashMap<>(values));
    }

    public Task<Void> fetch() {
        // The current defaults are passed in as if a server had sent them, so each stored fetch is
        // a copy of the defaults at that moment; the real client fetches server values.
        return handler.fetch(executor, settings, fetched, defaults, analytics.get())
                .onSuccessTask(executor, VoidResultMapper.INSTANCE);
    }

    public Task<Boolean> activate() {
        return Tasks.call(executor, new ConfigCallable(active, fetched.get()))
                .continueWith(executor, new FetchThenCallback(this, 0));
    }

    public Task<Boolean> fetchAndActivate() {
        return fetch().onSuccessTask(executor, new FetchThenCallback(this, 0));
    }

    /** The active value, else the default, else "". */
    public String getString(String key) {
        e_2 config = active.get();
        if (config != null && config.getValues().containsKey(key)) {
            return config.getValues().get(key);
        }
        String value = defaults.get(key);
        return value != null ? value : "";
    }
}
