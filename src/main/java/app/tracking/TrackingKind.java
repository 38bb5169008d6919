/*
 * Wraps one int kind, fixed when the object is constructed.
 */
package app.tracking;

/**
 * Holds the kind given by TrackingManager; nothing reads it.
 */
public final class TrackingKind {
    private final int kind;

    public TrackingKind(int kind) {
        this.kind = kind;
    }
}
