package app.utils;

/**
 * Takes the three outcomes of an asynchronous operation, e.g. (task, count, error).
 */
@FunctionalInterface
public interface Callback<A, B, C> {

	/**
	 * The meaning and nullness of each argument are set by each use.
	 */
	void accept(A first, B second, C third);
}
