package app.utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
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
		// A new lambda on each call.
		return value -> {
		};
	}

	/**
	 * The items without repeats, each where it first occurs.
	 */
	public static <T> List<T> distinct(List<T> items) {
		// Repeats are found with equals and hashCode; a null item is kept once. E.g. [b, a, b]
		// gives [b, a].
		return new ArrayList<>(new LinkedHashSet<>(items));
	}
}
