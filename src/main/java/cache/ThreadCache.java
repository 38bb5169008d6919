/*
 * Keeps each thread's messages in two places, a memory cache keyed per thread and a dat file under
 * the storage root, and feeds them to a Listener. loadMessages checks memory first and then the
 * file. deliverCached sends what was found and runs the thread's read loader when reload is asked
 * for or nothing was cached; the loader then appends only the messages past the cached count.
 * saveMessages writes both copies plus the thread row, and deleteMessages clears both. The
 * thread's workingCacheCount records how many messages are cached, which is where the next fetch
 * starts appending.
 */
package cache;

import android.content.Context;

import app.thread.cache.AppServices;

import core.ThreadLoader;

import info.zalmenex.android.tuboroid.core.application.TuboroidApplication;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.common.EmptyModel;
import info.zalmenex.android.tuboroid.core.data.common.MessageInfo;
import info.zalmenex.android.tuboroid.core.data.common.ThreadKey;

import store.FileStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The message cache and loader. Messages of recent threads stay in memory, and every thread's
 * messages are kept in a file, one MessageInfo.toDatLine() per message in number order.
 */
public class ThreadCache extends AppServices {
    /**
     * Listeners are always handed copies of these lists, so changing a delivered list never alters
     * what is stored.
     */
    final TwoLevelCache<ThreadKey, ArrayList<MessageInfo>> memory = new TwoLevelCache<ThreadKey, ArrayList<MessageInfo>>(4, 16, false);

    /**
     * Receives the events of loadMessages, on the caller's thread, the file worker or an HTTP
     * worker. Implementations post to the UI themselves.
     */
    public interface Listener {
        void onThreadFetched(ThreadInfo thread, boolean append);

        void onFetchFinished();

        void onLoadingState(boolean loading);

        void onListCleared();

        void onThreadLoaded(ThreadInfo thread);

        void onLoadingStart(EmptyModel model, boolean reloading);

        void onMessageInfoListFetchStarted(ThreadInfo thread);

        void onProgress(boolean show);

        void onMessagesAppended(List<MessageInfo> list);

        void onMessagesPrepended(List<MessageInfo> list);
    }

    public ThreadCache(TuboroidApplication app) {
        super(app);
    }

    /**
     * The last argument is always 0, so every lookup for one thread hits the same entry.
     */
    static ThreadKey messageKey(ThreadInfo thread) {
        return new ThreadKey(thread.serverDef.server, thread.serverDef.boardId, thread.threadId, 0);
    }

    /**
     * <root>/dat/<server>/<boardId>/<threadId>.dat, where root is the storage root when there is
     * one, else the cache folder.
     */
    public File getMessageFile(ThreadInfo thread) {
        Context context = getContext();
        File root = TuboroidApplication.getStorageRoot(context);
        if (root == null) {
            root = context.getCacheDir();
        }
        // This only builds the path; nothing on disk is created or checked here.
        File dir = new File(new File(new File(root, "dat"), thread.serverDef.server), thread.serverDef.boardId);
        return new File(dir, thread.threadId + ".dat");
    }

    /**
     * Sends the cached messages first, then, when reload is set or nothing is cached, loads the
     * thread from the network.
     */
    public void loadMessages(final ThreadInfo thread, final boolean reload, final Listener listener) {
        // This is reported before any lookup, so the listener hears of the fetch even when memory
        // answers at once.
        listener.onMessageInfoListFetchStarted(thread);
        final ThreadKey key = messageKey(thread);
        // A memory hit is delivered on the caller's thread, and the file is not read.
        ArrayList<MessageInfo> held = (ArrayList<MessageInfo>) memory.get(key);
        if (held != null) {
            deliverCached(thread, reload, new ArrayList<MessageInfo>(held), listener);
            return;
        }
        // On a memory miss the file store reads the file; a null reader is treated the same as an
        // empty cache.
        getFileStore().read(getMessageFile(thread).getAbsolutePath(), new FileStore.ReadCallback() {
            @Override
            public void onReader(BufferedReader reader) {
                ArrayList<MessageInfo> cached = new ArrayList<MessageInfo>();
                if (reader != null) {
                    try {
                        String line;
                        // Numbers come from line order starting at 1, so line n of the file
                        // becomes message n.
                        int number = 1;
                        while ((line = reader.readLine()) != null) {
                            cached.add(MessageInfo.fromDatLine(number++, line));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // An empty result is not stored in memory, so the next call reads the file again.
                if (cached.size() > 0) {
                    memory.put(key, new ArrayList<MessageInfo>(cached));
                }
                deliverCached(thread, reload, cached, listener);
            }
        });
    }

    private void deliverCached(final ThreadInfo thread, boolean reload, List<MessageInfo> cached, final Listener listener) {
        // The count is taken from what was delivered, so the network step appends only the rest.
        final int cachedCount = cached.size();
        // The count is set even when it is 0, so the thread never keeps a stale count from an
        // earlier cache.
        thread.workingCacheCount = cachedCount;
        if (cachedCount > 0) {
            int readCount = thread.readCount;
            // Example: with readCount 10 and 30 cached messages, messages 10 to 30 (21 of them)
            // are appended and 1 to 9 are prepended. With readCount 0 or 1, or with nothing past
            // readCount, everything goes in one append.
            if (readCount > 1 && cachedCount > readCount) {
                // Unread messages first, from the last read one on; the read ones go in front.
                ArrayList<MessageInfo> unread = new ArrayList<MessageInfo>();
                ArrayList<MessageInfo> read = new ArrayList<MessageInfo>();
                for (MessageInfo message : cached) {
                    if (message.number >= readCount) {
                        unread.add(message);
                    } else {
                        read.add(message);
                    }
                }
                listener.onMessagesAppended(unread);
                listener.onMessagesPrepended(read);
            } else {
                listener.onMessagesAppended(new ArrayList<MessageInfo>(cached));
            }
            // Where a fetch follows, its result applies the thread. So a retry after a failed
            // fetch, which delivers the cache again, does not count as a load.
            if (!reload || !isNetworkAvailable()) {
                listener.onThreadLoaded(thread);
            }
        }
        // With a cache and no reload the call ends here; with nothing cached a fetch always
        // follows when the network is available.
        if (!reload && cachedCount > 0) {
            return;
        }
        // When offline, any cache has already been delivered and reported as loaded, so only the
        // loading state is cleared.
        if (!isNetworkAvailable()) {
            listener.onLoadingState(false);
            return;
        }
        listener.onProgress(true);
        // cachedCount and reload are captured, so the result is compared with exactly what was
        // delivered from the cache.
        final ThreadLoader.LoadListener loadListener = new ThreadLoader.LoadListener() {
            @Override
            public void onOffline(ThreadInfo info) {
                listener.onLoadingState(false);
            }

            @Override
            public void onError(boolean useCache) {
                listener.onProgress(false);
                // A failed fetch gives the listener an empty model together with the reload flag.
                listener.onLoadingStart(new EmptyModel(), reload);
            }

            @Override
            public void onLoaded(ThreadInfo info, List<MessageInfo> all) {
                // A thread shorter than the cache was replaced on the server, so the list starts
                // over.
                if (all.size() < cachedCount) {
                    listener.onListCleared();
                    listener.onMessagesAppended(new ArrayList<MessageInfo>(all));
                } else if (all.size() > cachedCount) {
                    listener.onMessagesAppended(new ArrayList<MessageInfo>(all.subList(cachedCount, all.size())));
                }
                listener.onThreadFetched(info, true);
                listener.onProgress(false);
                listener.onFetchFinished();
            }
        };
        // Loaders feed the task queues, which are fed on the main thread.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                thread.createReadLoader(ThreadCache.this).load(thread, loadListener);
            }
        });
    }

    /**
     * Keeps a copy sorted by number without duplicate numbers, in memory and in the message file,
     * then saves the thread row. An empty list leaves the cache as it is.
     */
    public void saveMessages(ThreadInfo thread, List<MessageInfo> list) {
        // Sorting a copy leaves the caller's list untouched.
        ArrayList<MessageInfo> sorted = new ArrayList<MessageInfo>(list);
        Collections.sort(sorted, new Comparator<MessageInfo>() {
            @Override
            public int compare(MessageInfo a, MessageInfo b) {
                return Integer.compare(a.number, b.number);
            }
        });
        final ArrayList<MessageInfo> unique = new ArrayList<MessageInfo>();
        for (MessageInfo message : sorted) {
            // After sorting, equal numbers sit next to each other, so keeping the first of each
            // run drops duplicates. Example: numbers 3, 1, 3, 2 become 1, 2, 3; the sort is
            // stable, so the 3 that came first in the input is the one kept.
            if (unique.isEmpty() || unique.get(unique.size() - 1).number != message.number) {
                unique.add(message);
            }
        }
        if (unique.size() > 0) {
            // Memory stores the same list that is written to the file, so both copies hold the
            // same messages.
            memory.put(messageKey(thread), unique);
            // The whole file is rewritten, one dat line per message, which is the form
            // loadMessages reads back.
            getFileStore().write(getMessageFile(thread).getAbsolutePath(), new FileStore.WriteCallback() {
                @Override
                public void writeTo(Writer writer) throws IOException {
                    for (MessageInfo message : unique) {
                        writer.append(message.toDatLine()).append('\n');
                    }
                }
            }, false, true, true, null);
            // The count comes from the deduplicated list, so the next fetch appends from the right
            // place.
            thread.workingCacheCount = unique.size();
        }
        // The thread row is saved even when the list was empty and the cache was left as it was.
        getThreadListRepository().saveThread(thread, null);
    }

    /**
     * Drops the thread's messages from memory and disk; its read and cached counts go to 0.
     */
    public void deleteMessages(ThreadInfo thread) {
        // The counts are reset only on the thread object; this method does not save the thread
        // row.
        memory.remove(messageKey(thread));
        getFileStore().delete(getMessageFile(thread).getAbsolutePath(), null);
        thread.workingCacheCount = 0;
        thread.readCount = 0;
    }
}
