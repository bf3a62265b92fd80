package app.utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Comparators that order enum constants by a given list rather than by their declaration.
 */
public final class EnumOrder {

	private EnumOrder() {
	}

	/**
	 * Orders the constants as they stand in {@code order}; constants not listed come after all listed ones.
	 */
	public static <E extends Enum<E>> Comparator<E> explicitOrder(E[] order) {
		List<E> list = Arrays.asList(order);
		return Comparator.comparingInt(e -> {
			int index = list.indexOf(e);
			return index < 0 ? Integer.MAX_VALUE : index;
		});
	}
}
