/*
 * Declares a snapshot's two readable parts: its Index and its source.
 */
package app.model;

/**
 * What a snapshot offers to its readers.
 */
public interface SnapshotData {
    Index getIndex();

    SnapshotSource getSource();
}
