/*
 * Two string checks that both accept null; the blank check trims before testing.
 */
package util;

/**
 * String checks used by the post connections.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /** True for a non-null, non-empty string. */
    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    /** True for a non-null string with a non-blank character. */
    public static boolean isNotBlank(String s) {
        // trim removes only characters up to U+0020, so a string made only of ideographic spaces
        // counts as not blank.
        return s != null && !s.trim().isEmpty();
    }
}
