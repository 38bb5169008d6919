/*
 * export and restore each queue work on the thread-list repository's database worker and return a
 * Job whose flag that work checks. Export streams every table through writeRows into a temporary
 * file. Restore parses the whole file first, then empties and refills each table through toValues.
 * A second queued transaction reports a restore's success, reading the outcome the first one left
 * in shared one-element arrays.
 */
package backup;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.thread.cache.AppServices;
import app.thread.cache.ThreadListRepository;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonWriter;

import db.AsyncDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Exports the user tables to a JSON file {table:[{column:value}]} and restores them from one. Work
 * runs on the database worker, and so do the callbacks. Preferences and cache files are not
 * included.
 */
public class BackupManager {
    /**
     * Fixes both the key order in the exported file and the order tables are restored; the names
     * are also joined into SQL in writeRows.
     */
    static final String[] TABLES = { "boards", "threads", "search_keys", "filters" };

    public interface DialogCancelCallback {
        void cancel();
    }

    public interface ExportCallback {
        void onExportFailed();

        void onExportFinished();

        void onProgressMax(int max);

        void onProgressStep();
    }

    public interface RestoreCallback {
        void onRestoreStep(String message);

        void onRestoreFinished();

        void onProgressMax(int max);

        void onRestoreFailed(String message);
    }

    /**
     * The cancel flag of one export or restore. It is checked between tables; once it is set, no
     * callback is sent.
     */
    static class Job implements DialogCancelCallback {
        /**
         * volatile because cancel may be called on another thread while the worker reads the flag.
         */
        volatile boolean cancelled = false;

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    final AppServices service;

    public BackupManager(AppServices service) {
        this.service = service;
    }

    /**
     * Writes target + ".tmp" and renames it over target when every table is written, so a
     * cancelled or failed export leaves no partial file.
     */
    public DialogCancelCallback export(final File target, final ExportCallback callback) {
        final Job job = new Job();
        final ThreadListRepository repository = service.getThreadListRepository();
        repository.runInTransaction(new AsyncDatabase.TransactionCallback() {
            @Override
            public void run() {
                if (job.cancelled) {
                    return;
                }
                // The maximum is one step per table, four in all.
                callback.onProgressMax(TABLES.length);
                File temp = new File(target.getPath() + ".tmp");
                boolean written = false;
                try {
                    JsonWriter writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8));
                    try {
                        writer.beginObject();
                        for (String table : TABLES) {
                            // On cancel the loop stops, the object is still closed and the file is
                            // written out; the rename below is then skipped and the temporary file
                            // deleted.
                            if (job.cancelled) {
                                break;
                            }
                            writer.name(table);
                            writeRows(repository.getDatabase(), table, writer);
                            // Flushing after each table keeps the writer from holding a whole
                            // table's output in memory.
                            writer.flush();
                            callback.onProgressStep();
                        }
                        writer.endObject();
                    } finally {
                        writer.close();
                    }
                    // A false renameTo counts as a failed export, just like an exception.
                    written = !job.cancelled && temp.renameTo(target);
                } catch (Exception e) {
                    // Any failure, including one from writer.close, ends up as onExportFailed
                    // below unless the job was cancelled.
                    e.printStackTrace();
                }
                if (!written) {
                    temp.delete();
                }
                if (job.cancelled) {
                    return;
                }
                if (written) {
                    callback.onExportFinished();
                } else {
                    callback.onExportFailed();
                }
            }

            @Override
            public void onError() {
                // Covers errors outside run's own try, again silent after a cancel.
                if (!job.cancelled) {
                    callback.onExportFailed();
                }
            }
        });
        return job;
    }

    /**
     * Writes one JSON object per row, keyed by column name, choosing the value form by the
     * column's stored SQLite type.
     */
    static void writeRows(SQLiteDatabase db, String table, JsonWriter writer) throws IOException {
        // The table name comes from TABLES, never from input.
        Cursor c = db.rawQuery("SELECT * FROM " + table, null);
        try {
            writer.beginArray();
            while (c.moveToNext()) {
                writer.beginObject();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    writer.name(c.getColumnName(i));
                    switch (c.getType(i)) {
                    case Cursor.FIELD_TYPE_NULL:
                        writer.nullValue();
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        // Integers go out as long, so values beyond the int range, such as
                        // access_time, keep every digit.
                        writer.value(c.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        writer.value(c.getDouble(i));
                        break;
                    default:
                        // Text and any other type are written as strings.
                        writer.value(c.getString(i));
                        break;
                    }
                }
                writer.endObject();
            }
            writer.endArray();
        } finally {
            c.close();
        }
    }

    /**
     * Replaces the rows of every table with the saved ones, in one transaction. A failure or a
     * cancel rolls the whole restore back. onRestoreFinished comes after the commit.
     */
    public DialogCancelCallback restore(final File source, final RestoreCallback callback) {
        final Job job = new Job();
        final ThreadListRepository repository = service.getThreadListRepository();
        // One-element arrays let the anonymous callbacks set values that the other callback reads:
        // failure goes from run to onError, and restored from run to the second transaction.
        final String[] failure = { null };
        final boolean[] restored = { false };
        repository.runInTransaction(new AsyncDatabase.TransactionCallback() {
            @Override
            public void run() {
                if (job.cancelled) {
                    return;
                }
                callback.onProgressMax(TABLES.length);
                try {
                    JsonObject root;
                    Reader reader = new InputStreamReader(new FileInputStream(source), StandardCharsets.UTF_8);
                    try {
                        // The whole file is parsed before any table is emptied, so an unreadable
                        // or non-object file fails before a delete runs.
                        root = JsonParser.parseReader(reader).getAsJsonObject();
                    } finally {
                        reader.close();
                    }
                    SQLiteDatabase db = repository.getDatabase();
                    for (String table : TABLES) {
                        if (job.cancelled) {
                            // Thrown so that the transaction rolls back.
                            throw new IllegalStateException("cancelled");
                        }
                        // Every row is removed; the saved rows then come back with their own _id
                        // values.
                        db.delete(table, null, null);
                        // A table missing from the file is left empty.
                        JsonArray rows = root.has(table) ? root.getAsJsonArray(table) : new JsonArray();
                        for (JsonElement row : rows) {
                            // A row that breaks a constraint, such as a duplicate key, throws here
                            // and fails the whole restore.
                            db.insertOrThrow(table, null, toValues(row.getAsJsonObject()));
                        }
                        // Reports the table name as the step message after that table is refilled.
                        callback.onRestoreStep(table);
                    }
                } catch (Exception e) {
                    failure[0] = e.getMessage() != null ? e.getMessage() : e.toString();
                    // Rethrown so the transaction fails; failure holds the message onError passes
                    // to onRestoreFailed.
                    throw new IllegalStateException(failure[0], e);
                }
                // Set only when all four tables have been refilled.
                restored[0] = true;
            }

            @Override
            public void onError() {
                if (!job.cancelled) {
                    callback.onRestoreFailed(failure[0] != null ? failure[0] : "restore failed");
                }
            }
        });
        // Queued after the restore, so it runs once that transaction has been committed.
        repository.runInTransaction(new AsyncDatabase.EmptyErrorCallback() {
            @Override
            public void run() {
                // A cancel that arrives after the commit still suppresses onRestoreFinished, even
                // though the data was restored.
                if (restored[0] && !job.cancelled) {
                    callback.onRestoreFinished();
                }
            }
        });
        return job;
    }

    /**
     * Turns one saved row into insert values, the reverse of writeRows.
     */
    static ContentValues toValues(JsonObject row) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, JsonElement> entry : row.entrySet()) {
            String column = entry.getKey();
            JsonElement value = entry.getValue();
            if (value.isJsonNull()) {
                values.putNull(column);
                continue;
            }
            JsonPrimitive p = value.getAsJsonPrimitive();
            if (p.isNumber()) {
                String text = p.getAsString();
                // A number written with a point or an exponent becomes a double, anything else a
                // long: "12" gives 12, while "1.5" and "1e3" give doubles.
                if (text.indexOf('.') >= 0 || text.indexOf('e') >= 0 || text.indexOf('E') >= 0) {
                    values.put(column, p.getAsDouble());
                } else {
                    values.put(column, p.getAsLong());
                }
            } else if (p.isBoolean()) {
                // Booleans are stored as 1 or 0, the form the flag columns use.
                values.put(column, p.getAsBoolean() ? 1 : 0);
            } else {
                // A nested array or object is not a primitive, so getAsJsonPrimitive above throws
                // and the restore fails.
                values.put(column, p.getAsString());
            }
        }
        return values;
    }
}
