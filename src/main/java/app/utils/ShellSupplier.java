package app.utils;

/**
 * Supplies a value and may fail doing so.
 */
@FunctionalInterface
public interface ShellSupplier {
	/**
	 * May throw any checked exception, so callers must catch Exception.
	 */
	Object get() throws Exception;
}
