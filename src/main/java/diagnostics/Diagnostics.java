/*
 * Holds one process-wide on and off state through a single shared instance. start clears any
 * pause, a pause only counts while started, and stop resets both flags, so start after stop runs
 * again from a clean state.
 */
package diagnostics;

/**
 * The app-wide diagnostics switch: running once started, until paused or stopped.
 */
public final class Diagnostics {
    private static final Diagnostics instance = new Diagnostics();

    private boolean started;
    private boolean paused;

    public static Diagnostics getInstance() {
        return instance;
    }

    private Diagnostics() {
    }

    public void start() {
        started = true;
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void stop() {
        started = false;
        paused = false;
    }

    public boolean isRunning() {
        return started && !paused;
    }
}
