/*
 * Sends log messages to Android logcat and, optionally, appends them to a per-day text file. Each
 * public level method passes a numeric level to logAt, which adds a caller tag taken from the call
 * stack and hands the message to printToLogcat and writeToFile according to two static flags. The
 * file goes through the shared instance that configure creates, so configure has to succeed before
 * file output is switched on.
 */
package app.input;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {

    private File logFile;
    /**
     * Logcat output is on and file output off by default; both flags are static and read on every
     * call.
     */
    private static boolean logcatEnabled = true;
    private static boolean fileEnabled = false;

    /**
     * Only configure assigns this; until it succeeds the instance is null.
     */
    private static FileLogger instance;

    private FileLogger(File file) {
        logFile = file;
    }

    /**
     * The file name comes from the date when configure runs: eight digits of year, month and day,
     * then ".log.txt". Later writes use that same file until configure runs again, even after the
     * day changes. Any exception is sent to logcat and leaves the previous instance in place.
     */
    public static void configure(Context context) {
        try {
            File dir = new File(context.getExternalFilesDir(null), "log");
            // mkdir creates only the final "log" folder, not any missing parent folders.
            if (!dir.exists()) dir.mkdir();
            String fileName = new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log.txt";
            instance = new FileLogger(new File(dir, fileName));
        } catch (Exception ex) {
            Log.e("e", "fail to configure file logger. ", ex);
        }
    }

    public static void info(String m) {
        logAt(2, m);
    }

    public static void infoFormatted(String f, Object... args) {
        logAt(2, String.format(f, args));
    }

    public static void trace(String m) {
        logAt(5, m);
    }

    // Builds a "[Class # method](line)" tag from a fixed depth in the call stack
    private static String callerTag(int caller_level) {
        // Depth 5 is for a call through one public method, then logAt, then callerTag; 4 is for
        // a public method that calls callerTag itself.
        StackTraceElement e = Thread.currentThread().getStackTrace()[caller_level];
        String class_name = e.getClassName();
        int last_dot = class_name.lastIndexOf(".");
        String class_name_short = class_name.substring(last_dot + 1);
        return String.format("[%s # %s](%d)", class_name_short, e.getMethodName(), e.getLineNumber());
    }

    public static void warn(String m) {
        logAt(3, m);
    }

    /**
     * The tag is built inside logAt so that depth 5 points at the code that called the public
     * level method.
     */
    private static void logAt(int log_level, String message) {
        if (logcatEnabled) printToLogcat(log_level, callerTag(5), message, null);
        if (fileEnabled) instance.writeToFile(log_level, callerTag(5), message);
    }

    private void writeToFile(int log_level, String callerName, String message) {
        if (instance == null) return;
        if (logFile == null) return;
        // Levels whose LogLevels priority is below that of level 3 are left out of the file,
        // though logcat still receives them.
        if (LogLevels.priority(log_level) < LogLevels.priority(3)) return;

        // Each line holds four tab-separated fields: timestamp with milliseconds, bracketed level
        // label, caller tag and message.
        String msg = String.format("%s\t[%s]\t%s\t%s",
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()),
                LogLevels.label(log_level),
                callerName, message
        );

        BufferedWriter bw = null;
        try {
            // The writer opens in append mode and is closed after each message, so no file handle
            // stays open between calls.
            bw = new BufferedWriter(new FileWriter(logFile, true));
            bw.append(msg);
            bw.newLine();
        } catch (Exception e) {
            // A write failure is reported to logcat under the tag "e" and the message is dropped
            // from the file.
            Log.e("e", "save error! " + callerName + " " + message);
            Log.e("e", "save error ex " + e.getMessage());
        } finally {
            if (bw != null) {
                try {
                    bw.flush();
                    bw.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void printToLogcat(int log_level, String callerName, String message, Throwable t) {
        if (!logcatEnabled) return;
        try {
            // Results 0 to 4 map to verbose, debug, info, warn and error; any other value prints
            // nothing.
            switch (LogLevels.logcatMethod(log_level)) {
                case 0:
                    if (t == null) Log.v(callerName, message);
                    else Log.v(callerName, message, t);
                    break;
                case 1:
                    if (t == null) Log.d(callerName, message);
                    else Log.d(callerName, message, t);
                    break;
                case 2:
                    if (t == null) Log.i(callerName, message);
                    else Log.i(callerName, message, t);
                    break;
                case 3:
                    if (t == null) Log.w(callerName, message);
                    else Log.w(callerName, message, t);
                    break;
                case 4:
                    if (t == null) Log.e(callerName, message);
                    else Log.e(callerName, message, t);
                    break;
            }
        } catch (Exception ignored) { }
    }

    public static void setFileEnabled(boolean fileEnabled) {
        FileLogger.fileEnabled = fileEnabled;
    }

    public static void setLogcatEnabled(boolean logcatEnabled) {
        FileLogger.logcatEnabled = logcatEnabled;
    }

    public static void debugStart() {
        logAt(1, "start");
    }

    public static void debug(String info) {
        logAt(1, info);
    }

    public static void debugFormatted(String f, Object... args) {
        logAt(1, String.format(f, args));
    }

    public static void error(String message) {
        logAt(4, message);
    }

    public static void errorFormatted(String f, Object... args) {
        logAt(4, String.format(f, args));
    }

    /**
     * Depth 4 is used because this method calls callerTag directly, without logAt. Logcat gets the
     * throwable as its own argument, while the file gets its stack trace text after the message.
     */
    public static void errorWithCause(Throwable t, String f, Object... args) {
        String message = String.format(f, args);
        if (logcatEnabled) printToLogcat(4, callerTag(4), message, t);
        if (fileEnabled)
            instance.writeToFile(4, callerTag(4), message + " " + Log.getStackTraceString(t));
    }
}
