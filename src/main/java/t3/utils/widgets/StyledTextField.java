/*
 * Shows a StyledString with its styles in a single-line, read-only StyledText that takes its
 * parent's background.
 */
package t3.utils.widgets;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/**
 * A single-line, read-only text that shows a StyledString with its styles.
 */
public class StyledTextField extends StyledText {

	public StyledTextField(Composite parent, int style) {
		super(parent, style | SWT.SINGLE | SWT.READ_ONLY);
		setEditable(false);
		setBackground(parent.getBackground());
	}

	public void setText(StyledString text) {
		// The text is set before the ranges because StyledText rejects ranges that reach past its
		// current text.
		setText(text.getString());
		setStyleRanges(text.getStyleRanges());
	}
}
