package o7;

/**
 * String checks used by the post connections.
 */
public final class a_2 {

    private a_2() {
    }

    /** True for a non-null, non-empty string. */
    public static boolean a(String s) {
        return s != null && !s.isEmpty();
    }

    /** True for a non-null string with a non-blank character. */
    public static boolean b(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
