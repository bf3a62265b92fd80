package t3.utils.codec.transfer.target.clipboard;

import org.eclipse.swt.widgets.Shell;

import app.utils.ClipboardUtils;

/**
 * Puts the text a transfer writes on the system clipboard, from the shell's UI thread.
 */
public class ClipboardSink {

	private final Shell shell;

	public ClipboardSink(Shell shell) {
		this.shell = shell;
	}

	public void accept(String text) {
		// syncExec blocks the transfer thread until the UI thread has set the clipboard, since SWT
		// allows clipboard access only there.
		shell.getDisplay().syncExec(() -> ClipboardUtils.copyText(text));
	}
}
