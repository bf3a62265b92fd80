package t3.utils.input;

import org.eclipse.swt.widgets.Text;

/**
 * Helpers for text fields that hold numbers.
 */
public final class NumberFields {

	private NumberFields() {
	}

	/**
	 * Puts the field's number within the bounds; a text that is not a number becomes the lower
	 * bound.
	 */
	public static void clamp(Text text, int min, int max) {
		// For example, with bounds 1..10, "abc" becomes "1", " 42 " becomes "10", and a value too
		// large for an int also becomes "1".
		int value;
		try {
			value = Integer.parseInt(text.getText().trim());
		} catch (NumberFormatException e) {
			value = min;
		}
		text.setText(Integer.toString(Math.max(min, Math.min(max, value))));
	}
}
