package app.utils;

/**
 * Thrown when the user stops a running job.
 */
public class CancelledException extends RuntimeException {

	/**
	 * Unchecked, so it can pass through code that declares no exceptions.
	 */
	public CancelledException() {
		super("Cancelled");
	}
}
