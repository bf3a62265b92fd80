package t3.utils.sort;

import java.time.LocalTime;
import java.util.Comparator;

/**
 * Comparison helpers for sorting; missing values sort first.
 */
public final class SortUtils {
	private SortUtils() {
	}

	public static int compareTimes(LocalTime left, LocalTime right) {
		return Comparator.nullsFirst(Comparator.<LocalTime>naturalOrder()).compare(left, right);
	}
}
