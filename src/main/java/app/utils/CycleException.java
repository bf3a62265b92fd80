package app.utils;

/**
 * Thrown by DependencySorter when the dependencies of some element cannot be resolved.
 */
public class CycleException extends Exception {

    /**
     * Checked, so every caller of the sorter must handle or declare it.
     */
    public CycleException(String message) {
        super(message);
    }
}
