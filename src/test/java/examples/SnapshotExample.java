package examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.model.Index;
import app.model.Snapshot;
import app.model.SnapshotData;
import app.model.SnapshotMeta;
import app.model.SnapshotSource;

import org.junit.Test;

/** A snapshot read through SnapshotData. */
public class SnapshotExample {
    @Test
    public void readASnapshot() {
        SnapshotSource source = new SnapshotSource() {
        };
        SnapshotData data = new Snapshot(1700000000000L, new SnapshotMeta() {
        }, new Index(7, 0), source, 0, 0);
        assertEquals(7, data.getIndex().value);
        assertSame(source, data.getSource());
    }
}
