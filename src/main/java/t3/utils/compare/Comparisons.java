package t3.utils.compare;

/**
 * Comparisons of values that may be missing.
 */
public final class Comparisons {

	private Comparisons() {
	}

	/**
	 * Orders missing values before present ones; two missing values are equal.
	 */
	public static <T extends Comparable<? super T>> int compareNullable(T a, T b) {
		if (a == null || b == null) {
			// For example, (null, 3) gives -1, (3, null) gives 1 and (null, null) gives 0.
			return a == b ? 0 : a == null ? -1 : 1;
		}
		return a.compareTo(b);
	}
}
