package t3.eldanex.gui.aihelper.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Moves the AI helper's content into a window of its own and back into the panel.
 */
class ExportOptionsPage {

	private final Composite content;
	private final String title;
	private final Runnable onPoppedOut;
	private final Runnable onPoppedIn;
	private Composite home;
	private Shell window;

	ExportOptionsPage(Composite content, String title, Runnable onPoppedOut, Runnable onPoppedIn) {
		this.content = content;
		this.title = title;
		this.onPoppedOut = onPoppedOut;
		this.onPoppedIn = onPoppedIn;
	}

	/**
	 * Opens the window with the content; closing the window puts the content back.
	 */
	void popOut(Display display) {
		// Remembered so popIn() can return the content to the same parent.
		home = content.getParent();
		window = new Shell(display, SWT.SHELL_TRIM);
		window.setText(title);
		window.setLayout(new FillLayout());
		// Uses the panel's width, or 500 when the panel has not been laid out yet. The height is
		// always 600.
		window.setSize(home.getSize().x > 0 ? home.getSize().x : 500, 600);
		content.setParent(window);
		window.addListener(SWT.Close, event -> {
			// The close is vetoed. popIn() moves the content out before disposing the shell, so
			// the content is not disposed with it.
			event.doit = false;
			popIn();
		});
		onPoppedOut.run();
		window.layout(true, true);
		window.open();
	}

	void popIn() {
		if (window == null) {
			return;
		}
		// If the panel is gone, the content stays in the window and is disposed with it.
		if (!home.isDisposed()) {
			content.setParent(home);
		}
		Shell closed = window;
		// Cleared before dispose, so a repeated popIn() returns at once.
		window = null;
		closed.dispose();
		if (!home.isDisposed()) {
			onPoppedIn.run();
			home.layout(true, true);
		}
	}

	/**
	 * Closes the window with what it shows, when the panel's owner goes away.
	 */
	void closeWindow() {
		if (window != null && !window.isDisposed()) {
			// The content is disposed with the window; nothing is moved back.
			window.dispose();
		}
		window = null;
	}

	void refreshAiHelper() {
		if (window != null && !window.isDisposed()) {
			window.layout(true, true);
		}
	}
}
