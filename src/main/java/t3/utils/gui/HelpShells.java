package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Small help popups: a text wrapped to a width, shown below an anchor control and closed when it
 * loses focus.
 */
public final class HelpShells {

	private HelpShells() {
	}

	/**
	 * Creates the popup without opening it; the caller makes it visible.
	 */
	public static Shell create(Shell parent, String text, int style, int width, Control anchor) {
		// The caller's style bits are added to the fixed popup style.
		Shell shell = new Shell(parent, SWT.ON_TOP | SWT.TOOL | SWT.BORDER | style);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 8;
		layout.marginHeight = 8;
		shell.setLayout(layout);
		shell.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));

		Label label = new Label(shell, SWT.WRAP);
		label.setText(text);
		label.setBackground(shell.getBackground());
		label.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The width hint makes the wrapping label break lines at this width, and pack then gives
		// the shell its height.
		data.widthHint = width;
		label.setLayoutData(data);

		// Packed before placing so the size is known. The anchor's bounds are relative to its
		// parent, so its bottom-left corner is turned into display coordinates through that
		// parent.
		shell.pack();
		Rectangle bounds = anchor.getBounds();
		Point location = anchor.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
		shell.setLocation(location);
		// Losing focus disposes the shell, so each popup is used only once.
		shell.addListener(SWT.Deactivate, e -> shell.dispose());
		return shell;
	}
}
