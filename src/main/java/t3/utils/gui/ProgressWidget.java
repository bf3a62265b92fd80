package t3.utils.gui;

import java.text.NumberFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

/**
 * Status-bar control that shows how far a running operation has got, as a count, followed by a link that asks to
 * cancel it.
 */
public class ProgressWidget extends Composite {

	private final Link link;

	public ProgressWidget(Composite parent, int style, Runnable cancelHandler) {
		super(parent, style);
		setLayout(SimpleGridLayouts.create(1));
		link = new Link(this, SWT.NONE);
		// Any click on the link runs the cancel handler.
		link.addListener(SWT.Selection, e -> cancelHandler.run());
	}

	/**
	 * Shows the count reached so far.
	 */
	public void setTotal(long total) {
		// Grouped by the default locale, e.g. 12345 shows as "12,345" in English.
		link.setText(NumberFormat.getIntegerInstance().format(total) + "  <a>Cancel</a>");
	}

	public void clear() {
		link.setText("");
	}
}
