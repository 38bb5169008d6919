/*
 * Runs file reads, writes and deletes as jobs on a private single-thread executor, so a read
 * queued after a write to the same path sees that write. Each job opens, uses and closes its own
 * stream, then reports through a callback. Errors never reach the caller as exceptions; they
 * appear only as a null reader or a false result.
 */
package store;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Text file access on one worker thread, so operations run one at a time in submission order. All
 * text is UTF-8. Callbacks run on that worker.
 */
public class FileStore {
    public interface ReadCallback {
        /**
         * reader is null when the file cannot be opened. The callee closes it.
         */
        void onReader(BufferedReader reader);
    }

    public interface WriteCallback {
        void writeTo(Writer writer) throws IOException;
    }

    public interface DoneCallback {
        void onResult(boolean success);
    }

    /**
     * One thread is what keeps that order across reads, writes and deletes alike.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void read(final String path, final ReadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader;
                try {
                    // Any failure to open, a missing file included, becomes a null reader instead
                    // of an exception.
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    reader = null;
                }
                callback.onReader(reader);
            }
        });
    }

    /**
     * makeDirs creates the parent folders first. atomic writes path + ".tmp" and then renames it
     * over path, so a reader never sees a half-written file. done may be null.
     */
    public void write(final String path, final WriteCallback callback, final boolean append, final boolean makeDirs,
            final boolean atomic, final DoneCallback done) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File target = new File(path);
                // When atomic, all writing goes to the temporary file beside the target, which
                // stays untouched until the rename.
                File out = atomic ? new File(path + ".tmp") : target;
                boolean success = false;
                if (makeDirs) {
                    // getAbsoluteFile gives a bare file name a parent too, the working directory.
                    File parent = target.getAbsoluteFile().getParentFile();
                    if (parent != null) {
                        // If mkdirs fails, opening the stream below throws and the write reports
                        // false.
                        parent.mkdirs();
                    }
                }
                try {
                    // An atomic append starts the temporary file from the current content.
                    if (atomic && append && target.exists()) {
                        // REPLACE_EXISTING overwrites any temporary file already there, so no
                        // stale content is kept.
                        Files.copy(target.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    // append also applies to the temporary file, so after the copy the new text
                    // follows the current content.
                    Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(out, append), StandardCharsets.UTF_8));
                    try {
                        callback.writeTo(writer);
                    } finally {
                        // Closing flushes the buffered text, and an error while flushing also
                        // counts as failure.
                        writer.close();
                    }
                    // renameTo signals failure by returning false rather than throwing, so a
                    // failed rename is caught here and not by the catch.
                    success = atomic ? out.renameTo(target) : true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (atomic && !success) {
                    // Deleting the temporary file after a failed atomic write leaves the previous
                    // target as it was.
                    out.delete();
                }
                if (done != null) {
                    // done hears true or false on every path that reaches here.
                    done.onResult(success);
                }
            }
        });
    }

    /**
     * Reports success when the file is gone afterwards, so a missing file counts as deleted.
     */
    public void delete(final String path, final DoneCallback done) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                file.delete();
                boolean success = !file.exists();
                if (done != null) {
                    done.onResult(success);
                }
            }
        });
    }
}
