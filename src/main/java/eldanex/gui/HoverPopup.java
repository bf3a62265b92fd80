package eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A small popup shown next to a control while the mouse is over it: a text and a detail line. It closes when the
 * mouse leaves the control and the popup.
 */
class HoverPopup
{
	final Control anchorControl;
	final Label contentControl;
	final Label detailControl;
	private final Shell shell;

	HoverPopup(Control anchorControl, String text, String detail)
	{
		this.anchorControl = anchorControl;
		// The popup is a child of the anchor's shell and stays on top. NO_FOCUS keeps keyboard
		// focus in the anchor's window.
		shell = new Shell(anchorControl.getShell(), SWT.TOOL | SWT.ON_TOP | SWT.NO_FOCUS);
		shell.setLayout(new FillLayout(SWT.VERTICAL));
		contentControl = new Label(shell, SWT.NONE);
		contentControl.setText(text);
		detailControl = new Label(shell, SWT.WRAP);
		detailControl.setText(detail);
		// One listener on the anchor and both labels, so the popup closes only once the mouse has
		// left all of them.
		PopupMouseExitListener exitListener = new PopupMouseExitListener(this);
		anchorControl.addMouseTrackListener(exitListener);
		contentControl.addMouseTrackListener(exitListener);
		detailControl.addMouseTrackListener(exitListener);
		// Sizes the shell to its two labels before it is placed and shown.
		shell.pack();
		// Places the popup below the anchor's bottom-left corner. For example, an anchor at
		// display (100, 40) that is 20 high puts the popup at (100, 60).
		Point location = anchorControl.toDisplay(0, anchorControl.getSize().y);
		shell.setLocation(location);
		shell.setVisible(true);
	}

	void dispose()
	{
		// Disposing the shell also disposes both labels.
		shell.dispose();
	}
}
