package app.utils;

/**
 * Thrown when a query reported by the shell cannot be read.
 */
public class ShellQueryException extends Exception {

    /**
     * Checked, so callers must handle a query that cannot be read.
     */
    public ShellQueryException(String message) {
        super(message);
    }
}
