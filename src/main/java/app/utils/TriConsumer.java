package app.utils;

/**
 * An operation on three values.
 */
@FunctionalInterface
public interface TriConsumer<A, B, C> {

	/**
	 * Shaped like BiConsumer, with one more value.
	 */
	void accept(A first, B second, C third);
}
