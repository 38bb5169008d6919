package app.model;

/**
 * Marks the source of a snapshot.
 */
public interface SnapshotSource {
}
