package app.utils;

/**
 * Progress arithmetic for progress bars.
 */
public final class ProgressMath {

	private ProgressMath() {
	}

	/**
	 * The progress as a whole percentage of max, between 0 and 100; 0 when max is not positive.
	 */
	public static int percent(long progress, long max) {
		if (max <= 0) {
			return 0;
		}
		// Clamped to 0..100: 150 of 100 gives 100, and 1 of 3 gives 33.
		return (int) Math.max(0, Math.min(100, progress * 100 / max));
	}
}
