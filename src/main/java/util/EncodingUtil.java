/*
 * Returns the one charset name used for the classic text formats, the same on every call.
 */
package util;

/**
 * The charset of every classic text: subject.txt, head.txt, dat and auth.
 */
public final class EncodingUtil {

    private EncodingUtil() {
    }

    public static String getDefaultCharset() {
        return "MS932";
    }
}
