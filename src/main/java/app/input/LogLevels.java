/*
 * Maps the file logger's five numeric levels to logcat method numbers, android.util.Log priorities
 * and text labels.
 */
package app.input;

import android.util.Log;

/**
 * Log-level helpers of FileLogger. Levels: 1 debug, 2 info, 3 warn, 4 error, 5 trace.
 */
public final class LogLevels {
    private LogLevels() {
    }

    /**
     * The logcat method for a level: 0 verbose, 1 debug, 2 info, 3 warn, 4 error; -1 for an
     * unknown level, which prints nothing.
     */
    public static int logcatMethod(int level) {
        switch (level) {
            case 5:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                return -1;
        }
    }

    /**
     * The android.util.Log priority of a level; an unknown level ranks as ASSERT.
     */
    public static int priority(int level) {
        int method = logcatMethod(level);
        // Log.VERBOSE is 2 and the priorities rise by one. Warn (3) gives method 3 and priority 5,
        // which is Log.WARN. Trace (5) gives method 0, which is VERBOSE.
        return method < 0 ? Log.ASSERT : Log.VERBOSE + method;
    }

    public static String label(int level) {
        switch (level) {
            case 1:
                return "DEBUG";
            case 2:
                return "INFO";
            case 3:
                return "WARN";
            case 4:
                return "ERROR";
            case 5:
                return "TRACE";
            default:
                // An unknown level prints as its number, so 7 becomes "7".
                return String.valueOf(level);
        }
    }
}
