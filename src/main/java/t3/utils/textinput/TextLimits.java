package t3.utils.textinput;

import org.eclipse.swt.widgets.Text;

/**
 * Reads whole numbers from text fields, writing back the value used.
 */
public final class TextLimits {

	private TextLimits() {
	}

	/**
	 * The number in the field, or the default (written into the field) when it holds none.
	 */
	public static int parseOrDefault(Text text, int defaultValue) {
		int value;
		try {
			value = Integer.parseInt(text.getText().trim());
		} catch (NumberFormatException e) {
			value = defaultValue;
		}
		text.setText(Integer.toString(value));
		return value;
	}

	/**
	 * The number in the field, at most max; the default when the field holds no positive number.
	 */
	public static int clamp(Text text, int defaultValue, int max) {
		int value = parseOrDefault(text, defaultValue);
		if (value <= 0) {
			value = defaultValue;
		}
		value = Math.min(value, max);
		text.setText(Integer.toString(value));
		return value;
	}
}
