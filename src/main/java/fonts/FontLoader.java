/*
 * Wraps Typeface.createFromFile so callers always get a typeface: a runtime failure is logged with
 * the file path instead of being thrown.
 */
package fonts;

import android.graphics.Typeface;

import app.input.FileLogger;

import java.io.File;

public class FontLoader {

    /**
     * A file that is not a usable font gives the monospace typeface.
     */
    public static Typeface load(File f) {
        try {
            return Typeface.createFromFile(f);
        } catch (RuntimeException e) {
            FileLogger.errorWithCause(e, "failed to load font %s", f.getPath());
            return Typeface.MONOSPACE;
        }
    }
}
