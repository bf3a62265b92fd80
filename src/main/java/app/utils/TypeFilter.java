package app.utils;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Picks the elements of a given type out of a collection.
 */
public final class TypeFilter {

	private TypeFilter() {
	}

	/**
	 * The elements that are instances of the type, in their order, cast to it.
	 */
	public static <T> List<T> filter(Collection<?> items, Class<T> type) {
		// Null elements are dropped because isInstance is false for null; a null collection
		// throws.
		return items.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
	}

	public static <T> List<T> ofType(Collection<?> items, Class<T> type) {
		return filter(items, type);
	}

	public static <T> Predicate<T> not(Predicate<T> predicate) {
		return predicate.negate();
	}

	public static FieldSettings defaultSettings() {
		return new FieldSettings();
	}
}
