/*
 * Process-wide singleton holding all trackers and the active subset; it starts TrackingManager
 * when the first tracker is activated and stops it when unregister leaves none active. Callers get
 * read-only views of the live lists.
 */
package app.tracking;

import tracker.Tracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class TrackerRegistry {

    private static TrackerRegistry instance = new TrackerRegistry();
    private final ArrayList<Tracker> trackers = new ArrayList<Tracker>();
    private final ArrayList<Tracker> activeTrackers = new ArrayList<Tracker>();

    public static TrackerRegistry getInstance() {
        return instance;
    }

    private TrackerRegistry() {
    }

    public void register(Tracker tracker) {
        trackers.add(tracker);
    }

    public Collection<Tracker> getTrackers() {
        return Collections.unmodifiableCollection(trackers);
    }

    public void activate(Tracker tracker) {
        boolean wasActive = this.hasActive();
        // Duplicates are kept, and remove drops only one occurrence, so a tracker activated twice
        // stays active after one unregister.
        activeTrackers.add(tracker);
        if (!wasActive) {
            TrackingManager.getInstance().start();
        }
    }

    public Collection<Tracker> getActiveTrackers() {
        return Collections.unmodifiableCollection(activeTrackers);
    }

    public void unregister(Tracker tracker) {
        boolean hadActive = this.hasActive();
        trackers.remove(tracker);
        activeTrackers.remove(tracker);
        if (hadActive && !this.hasActive()) {
            TrackingManager.getInstance().stop();
        }
    }

    public boolean hasActive() {
        return activeTrackers.size() > 0;
    }
}
