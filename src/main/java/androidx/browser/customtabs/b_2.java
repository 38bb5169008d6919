package androidx.browser.customtabs;

/**
 * Holds the kind given by TrackingManager; nothing reads it.
 */
public final class b_2 {
    private final int kind;

    public b_2(int kind) {
        this.kind = kind;
    }
}
