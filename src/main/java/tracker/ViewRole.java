/*
 * Enum naming four roles a tracked view can take.
 */
package tracker;

/**
 * What a tracked view is to its tracker.
 */
public enum ViewRole {
    CONTROL,
    CLOSE,
    NOT_VISIBLE,
    OTHER
}
