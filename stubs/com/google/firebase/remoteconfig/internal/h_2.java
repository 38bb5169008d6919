// Stand-in for the fetch handler of the Firebase remote config library. There is no server: a
// fetch answers with the values it is given (the defaults), at most once per minimum interval.
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.Executor;

import remoteconfig.ConfigCallable;
import remoteconfig.ConfigEntryMapper;
import remoteconfig.FetchSettings;
import remoteconfig.ThrottledException;

public class h_2 {
    /** Default minimum fetch interval, in seconds (12 hours). */
    public static final long j = 43200;

    /** The outcome of a fetch. */
    public static class a_2 {
        public final e_2 config;

        public a_2(e_2 config) {
            this.config = config;
        }
    }

    @SuppressWarnings("unchecked")
    public Task<a_2> fetch(Executor executor, FetchSettings settings, d_2 fetched, Map<String, String> serverValues, Object analytics) {
        long now = System.currentTimeMillis();
        e_2 last = fetched.get();
        if (last != null) {
            long endMillis = last.getFetchTime() + settings.getMinimumFetchInterval() * 1000;
            if (now < endMillis) {
                // Within the minimum interval this stub fails with ThrottledException, whereas the
                // real handler succeeds and reuses the stored fetched config; there the throttled
                // error comes only from the server.
                return Tasks.forException(new ThrottledException(endMillis));
            }
        }
        final e_2 container = new e_2(serverValues, now);
        Task stored = Tasks.call(executor, new ConfigCallable(fetched, container))
                .onSuccessTask(executor, ConfigEntryMapper.INSTANCE);
        return stored.onSuccessTask(executor, new SuccessContinuation() {
            @Override
            public Task then(Object ignored) {
                return Tasks.forResult(new a_2(container));
            }
        });
    }
}
