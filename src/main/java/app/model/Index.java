/*
 * Immutable wrapper around one int; the second constructor argument is not stored.
 */
package app.model;

public class Index {
    public final int value;

    public Index(int value, int swv) {
        this.value = value;
    }
}
