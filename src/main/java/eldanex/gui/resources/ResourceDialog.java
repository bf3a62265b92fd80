/*
 * Shows an existing Composite in a borderless tool window beside an anchor rectangle by
 * temporarily reparenting it into the dialog. createContents builds a bordered container,
 * remembers the content's former parent and moves the content in. close moves the content back,
 * runs the onClose callback, blocks the main window and schedules a ProfilerView task one second
 * later. Because losing activation closes the window, it behaves like a popup.
 */
package eldanex.gui.resources;

import java.util.Timer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import eldanex.gui.MainWindow;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class ResourceDialog extends Window {
	private Composite content;
	/**
	 * Set by moveContentTo; restoreContent returns the content here unless this parent has been
	 * disposed.
	 */
	private Composite originalParent;
	protected final Rectangle anchorBounds;
	private final Runnable onClose;

	protected ResourceDialog(Shell parentShell, Composite content, Rectangle anchorBounds, int height, Runnable onClose) {
		super(parentShell);
		// TOOL with NO_TRIM gives a small window with no title bar, and RESIZE keeps it resizable.
		setShellStyle(SWT.TOOL | SWT.NO_TRIM | SWT.RESIZE);
		this.content = content;
		this.anchorBounds = anchorBounds;
		this.onClose = onClose;
	}

	@Override
	protected Control createContents(Composite parent) {
		DialogContent dialogContent = new DialogContent(this, parent, SWT.NONE, this);
		dialogContent.setLayout(GridLayoutBuilder.createCompact().margins(0, 1, 1, 1).build());
		dialogContent
				.setLayoutData(GridDataBuilder.createHinted().grab(true, true).build());

		dialogContent.addPaintListener(e -> {
			DisplayDpi.drawSmoothBorder(e.gc, dialogContent, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), true, true, false, true);
		});

		moveContentTo(dialogContent);

		return dialogContent;
	}


	protected void moveContentTo(Composite target) {
		// The parent must be read before setParent, because afterwards getParent returns the
		// dialog container.
		this.originalParent = content.getParent();
		content.setParent(target);
	}

	protected void restoreContent() {
		if (!DisplayDpi.isDisposed(originalParent)) {
			content.setParent(originalParent);
		}
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// Any deactivation, such as a click elsewhere, closes the dialog and so restores the
		// content.
		shell.addListener(SWT.Deactivate, e -> close());
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		Shell mainWindow = MainWindow.getShell();
		Rectangle mainBounds = mainWindow.getBounds();
		// Places the left edge just right of the anchor, offset by the content area's left margin
		// plus one scaled pixel; for example, main x 100, anchor x 0, width 50, margin 5 and a
		// scale of 1 give x 156. With the height equal to the anchor's, the bottom lands at the
		// main window's bottom less the bottom margin and one pixel.
		return new Point(
				mainBounds.x + anchorBounds.x + anchorBounds.width + ((GridLayout) MainWindow.getInstance().getContentArea().getLayout()).marginLeft + DisplayDpi.scale(1),
				mainBounds.y + mainBounds.height - anchorBounds.height - ((GridLayout) MainWindow.getInstance().getContentArea().getLayout()).marginBottom
						- DisplayDpi.scale(1));
	}

	@Override
	protected Point getInitialSize() {
		// Fixed DPI-scaled width of 305 and the anchor's height.
		return new Point(DisplayDpi.scale(305), anchorBounds.height);
	}

	@Override
	public boolean close() {
		restoreContent();
		onClose.run();
		// The main window is blocked before the timer starts, and the ProfilerView task receiving
		// this dialog and the timer runs one second later.
		MainWindow.getInstance().setBlocked(true);
		Timer blockTimer = new Timer();
		blockTimer.schedule(new ProfilerView(this, blockTimer), 1000);
		return super.close();
	}

}
