/*
 * Runs SQLite work on one background thread, one transaction at a time. open() blocks its caller
 * until the executor thread has obtained a writable database from the helper that the subclass
 * supplies through createHelper. runInTransaction() queues a task that wraps the callback in begin
 * and end transaction calls. The head of the queue is the task now running, and each task, when it
 * ends, calls runNextTask to drop itself and submit the next. Queued work reads the database field
 * that open() sets, so open() has to be called first.
 */
package db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsyncDatabase {
	private SQLiteDatabase database;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private SQLiteOpenHelper helper;
	/**
	 * First in, first out list of transaction tasks; the head is the one running, or about to run,
	 * on the executor. Only touched while holding this instance's lock.
	 */
	private final LinkedList<Runnable> pendingTasks;
	
	public interface TransactionCallback {
		void run();
		
		void onError();
	}
	
	public interface CursorCallback {
		void onCursor(Cursor cursor);

        void onError();
    }

    public static abstract class EmptyErrorCallback implements TransactionCallback {
        public void onError() {
        }
    }

    /**
     * Runs the same Runnable whether the transaction body is reached or fails, so it suits work
     * that should happen either way; a null Runnable makes both calls do nothing.
     */
    public static class RunnableCallback implements TransactionCallback {
        final Runnable r;

        public RunnableCallback(Runnable r) {
            this.r = r;
        }

        public void run() {
            if (this.r != null) {
                this.r.run();
            }
        }

        public void onError() {
            if (this.r != null) {
                this.r.run();
            }
        }
    }

    // Drops the finished task and starts the next queued one, if any.
    static void runNextTask(AsyncDatabase asyncDatabase) {
        // Called only from a task's finally block, so the head removed here is always the task
        // that just ended.
        synchronized (asyncDatabase) {
            asyncDatabase.pendingTasks.removeFirst();
            if (asyncDatabase.pendingTasks.size() != 0) {
                asyncDatabase.executor.submit(asyncDatabase.pendingTasks.getFirst());
            }
        }
    }

    public AsyncDatabase(Context context) {
        this.helper = createHelper(context);
        this.pendingTasks = new LinkedList();
    }

    protected abstract SQLiteOpenHelper createHelper(Context context);

    public synchronized AsyncDatabase open() {
        try {
            // Blocks until the executor thread opens the database. A failed open is thrown to the
            // caller.
            this.database = (SQLiteDatabase) this.executor.submit(new Callable() {
                public Object call() {
                    return AsyncDatabase.this.helper.getWritableDatabase();
                }
            }).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        }
        return this;
    }

    public void runInTransaction(final TransactionCallback callback) {
        Runnable runnable = new Runnable() {
            public void run() {
                // Separates a failure in beginTransaction or the callback, which calls onError,
                // from a failure in setTransactionSuccessful, which does not.
                boolean callbackRan = false;
                try {
                    AsyncDatabase.this.getDatabase().beginTransaction();
                    callback.run();
                    callbackRan = true;
                    AsyncDatabase.this.getDatabase().setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!callbackRan) {
                        callback.onError();
                    }
                } finally {
                    // Rolls back unless marked successful. The queue advances even after a failure,
                    // and even when endTransaction throws because no transaction began.
                    try {
                        AsyncDatabase.this.getDatabase().endTransaction();
                    } finally {
                        AsyncDatabase.runNextTask(AsyncDatabase.this);
                    }
                }
            }
        };
        // Example: with an empty queue the new task makes the size 1 and is submitted at once; a
        // second call while it runs makes the size 2 and only waits until runNextTask removes the
        // first and submits it.
        synchronized (this) {
            this.pendingTasks.addLast(runnable);
            if (this.pendingTasks.size() == 1) {
                this.executor.submit(runnable);
            }
        }
    }

    public SQLiteDatabase getDatabase() {
        return this.database;
    }
}
