package t3.utils.input;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Lets a text field take only a whole number within bounds while it is typed; an empty text and a
 * lone minus sign are let through so that typing can start.
 */
public class NumberVerifier implements VerifyListener {
	private final int min;
	private final int max;

	public NumberVerifier(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public void verifyText(VerifyEvent e) {
		String old = ((Text) e.widget).getText();
		// This is the text as it would read after the edit; for example, typing "3" at position 1
		// of "12" gives "132".
		String result = old.substring(0, e.start) + e.text + old.substring(e.end);
		// A lone minus sign is allowed only when negative values are in range.
		if (result.isEmpty() || result.equals("-") && min < 0) {
			return;
		}
		try {
			// Values outside the int range fail to parse and are refused.
			int value = Integer.parseInt(result);
			e.doit = value >= min && value <= max;
		} catch (NumberFormatException ex) {
			e.doit = false;
		}
	}
}
