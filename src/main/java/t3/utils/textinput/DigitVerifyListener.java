package t3.utils.textinput;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * Lets only digits be typed or pasted into a text field.
 */
public class DigitVerifyListener implements VerifyListener {

	@Override
	public void verifyText(VerifyEvent e) {
		for (char c : e.text.toCharArray()) {
			if (!Character.isDigit(c)) {
				e.doit = false;
				return;
			}
		}
	}
}
