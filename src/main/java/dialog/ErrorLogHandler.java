/*
 * A shared RxJava error consumer with no state that writes the throwable to the file log under the
 * label "local rule"; the private constructor makes INSTANCE the only instance.
 */
package dialog;

import app.input.FileLogger;

import io.reactivex.functions.Consumer;

/**
 * Logs a failed local-rule fetch.
 */
public final class ErrorLogHandler implements Consumer<Throwable> {
    public static final ErrorLogHandler INSTANCE = new ErrorLogHandler();

    private ErrorLogHandler() {
    }

    @Override
    public void accept(Throwable t) {
        FileLogger.errorWithCause(t, "local rule");
    }
}
