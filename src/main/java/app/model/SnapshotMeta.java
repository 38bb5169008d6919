package app.model;

/**
 * Marks the meta data of a snapshot.
 */
public interface SnapshotMeta {
}
