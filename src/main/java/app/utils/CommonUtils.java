package app.utils;

import java.util.function.Consumer;

/**
 * Small helpers shared by the views.
 */
public final class CommonUtils {

	private CommonUtils() {
	}

	/**
	 * A consumer that ignores its argument, for listeners that are optional.
	 */
	public static <T> Consumer<T> noOpConsumer() {
		return value -> {
		};
	}
}
