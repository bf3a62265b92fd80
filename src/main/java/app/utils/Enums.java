package app.utils;

import java.util.Optional;

/**
 * Look-ups of enum constants.
 */
public final class Enums {

	private Enums() {
	}

	/**
	 * The constant at the ordinal, empty when there is none.
	 */
	public static <E extends Enum<E>> Optional<E> byOrdinal(Class<E> type, int ordinal) {
		E[] constants = type.getEnumConstants();
		return ordinal >= 0 && ordinal < constants.length ? Optional.of(constants[ordinal]) : Optional.empty();
	}
}
