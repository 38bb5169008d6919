/*
 * Writes threads in the cache file format read by ThreadCache.readCache: one line per thread with
 * id, title, online count and speed X10 joined by <>.
 */
package app.thread.cache;

import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;

import store.FileStore;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

class ThreadListWriter implements FileStore.WriteCallback {
    final List threads;
    ThreadListWriter(ThreadCache cache, List threads) {
        this.threads = threads;
    }
    @Override
    public void writeTo(Writer writer) throws IOException {
        for(ThreadInfo thread : (List<ThreadInfo>) threads) {
			writer.append(String.valueOf(thread.threadId)).append("<>");
			// Newlines in titles become <br> so each thread stays on one line; readCache turns
			// them back.
			writer.append(thread.threadName.replace("\n", "<br>")).append("<>");
			writer.append(String.valueOf(thread.onlineCount)).append("<>");
			writer.append(String.valueOf(thread.onlineSpeedX10));
            writer.append("\n");
        }
    }
}
