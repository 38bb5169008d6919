/*
 * Callback for the font scale values that ValueObserver sends.
 */
package observer;

/**
 * Receives the font scale that a ValueObserver reads.
 */
public interface ValueListener {
    void setFontScale(float value);
}
