package app.utils;

/**
 * Progress as status text, e.g. "1,200 of 5,000 (24%)", or "1,200" while the total is not known.
 */
public class ProgressFormatter {

	public String format(long progress, long max) {
		// With no known total, only the count is shown, with grouping separators.
		if (max <= 0) {
			return String.format("%,d", progress);
		}
		return String.format("%,d of %,d (%d%%)", progress, max, ProgressMath.percent(progress, max));
	}
}
