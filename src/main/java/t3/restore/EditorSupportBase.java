package t3.restore;

import java.util.concurrent.Callable;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Starts a restore task from the UI thread and reports a failure to start it in a dialog.
 */
public final class EditorSupportBase {

	private EditorSupportBase() {
	}

	public static void execute(Callable<?> task, Shell shell) {
		try {
			task.call();
		} catch (Exception e) {
			Logger.error(e);
			MessageDialogs.showError(shell, "Error", e);
		}
	}
}
