// Stand-in for the value provider interface of the injection library used by Firebase components.
package inject;

public interface ValueProvider {
    Object get();
}
