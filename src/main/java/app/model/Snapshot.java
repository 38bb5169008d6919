/*
 * Immutable value holding a timestamp, metadata, an Index and a source, exposing index and source
 * through SnapshotData. The encoding and type arguments are not stored.
 */
package app.model;

public class Snapshot implements SnapshotData {

    public final Index index;
    public final long timestamp;
    public final SnapshotMeta meta;
    public final SnapshotSource source;

    public Snapshot(long timestamp, SnapshotMeta meta, Index index, SnapshotSource source, int encoding, int type) {
        this.timestamp = timestamp;
        this.meta = meta;
        this.index = index;
        this.source = source;
    }

    @Override
    public Index getIndex() {
        return index;
    }

    @Override
    public SnapshotSource getSource() {
        return source;
    }
}
