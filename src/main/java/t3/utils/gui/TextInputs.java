package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;

/**
 * Behaviour of plain text inputs.
 */
public final class TextInputs {

	private TextInputs() {
	}

	/**
	 * Selects the whole text when the field gets the focus, so typing replaces it.
	 */
	public static void selectAllOnFocus(Text text) {
		// Deferred until after the focus event has been handled. The field may be disposed by
		// then.
		text.addListener(SWT.FocusIn, e -> text.getDisplay().asyncExec(() -> {
			if (!text.isDisposed()) {
				text.selectAll();
			}
		}));
	}
}
