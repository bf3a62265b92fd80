package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A message dialog with a choice of buttons, set up through {@link #options()}; it answers the index of the button
 * pressed, or -1 when it is closed.
 */
public final class OptionDialog {

	private OptionDialog() {
	}

	public static Options options() {
		return new Options();
	}

	public static int open(Shell shell, String title, String message, Options options) {
		// The first button is always the default. ERROR is the only DialogKind there is.
		MessageDialog dialog = new MessageDialog(shell, title, null, message, options.kind.getMessageDialogKind(), 0,
				options.buttons) {
			@Override
			protected boolean isResizable() {
				// Read when the shell is created, so Options changed after open() is called have
				// no effect on it.
				return options.resizable;
			}
		};
		return dialog.open();
	}

	/**
	 * The kind, buttons and resizability of an option dialog.
	 */
	public static final class Options {

		private DialogKind kind = DialogKind.ERROR;
		private String[] buttons = new String[0];
		private boolean resizable = true;

		public Options kind(DialogKind kind) {
			this.kind = kind;
			return this;
		}

		public Options buttons(String... buttons) {
			this.buttons = buttons;
			return this;
		}

		public Options resizable(boolean resizable) {
			this.resizable = resizable;
			return this;
		}
	}
}
