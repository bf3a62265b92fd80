package t3.utils.gui.dialogs;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.bson.Document;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.NamedThread;
import t3.utils.online.ErrorReporter;
import t3.utils.settings.AppSettings;
import t3.utils.settings.PropertyStore;

/**
 * The program's message boxes over JFace MessageDialog: information, warnings, errors with their
 * details, confirmations, questions with own buttons, and questions whose answer can be remembered
 * in the settings so that they are not asked again.
 */
public final class MessageDialogs {

	/**
	 * Settings key prefix of the remembered answers ("Don't show this message again").
	 */
	public static final String REMEMBER_PREFIX = "dontShowAgain.";

	/**
	 * Label of the check box in ToggleDialog.
	 */
	static final String TOGGLE_TEXT = "Don't show this message again";

	/**
	 * Plugin id that the Status entries of the error details require.
	 */
	private static final String PLUGIN_ID = "t3.utils.gui.dialogs";

	private MessageDialogs() {
	}

	// information and warnings

	public static void showInfo(Shell shell, String title, String message) {
		MessageDialog.openInformation(shell, title, message);
	}

	public static void openInfo(Shell shell, String title, String message) {
		showInfo(shell, title, message);
	}

	public static void showMessage(Shell shell, String title, String message) {
		showInfo(shell, title, message);
	}

	/**
	 * With blockOnOpen false the call returns as soon as the message is shown.
	 */
	public static void showMessage(Shell shell, String title, String message, boolean blockOnOpen) {
		openPlain(shell, title, message, MessageDialog.INFORMATION, blockOnOpen);
	}

	public static void showWarning(Shell shell, String title, String message) {
		MessageDialog.openWarning(shell, title, message);
	}

	public static void openWarning(Shell shell, String title, String message) {
		showWarning(shell, title, message);
	}

	// errors

	public static void showError(Shell shell, String title, String message) {
		MessageDialog.openError(shell, title, message);
	}

	public static void showError(Shell shell, String title, Throwable error) {
		// The box text is the error's message, or its toString when it has none.
		showErrorDetails(shell, title, messageOf(error), error);
	}

	public static void showError(Shell shell, String title, String message, Throwable error) {
		showErrorDetails(shell, title, message, error);
	}

	/**
	 * With blockOnOpen false the call returns as soon as the message is shown.
	 */
	public static void showError(Shell shell, String title, String message, boolean blockOnOpen) {
		showErrorDialog(shell, title, message, blockOnOpen);
	}

	public static void openError(Shell shell, String title, String message) {
		showError(shell, title, message);
	}

	public static void openError(Shell shell, String title, Throwable error) {
		showError(shell, title, error);
	}

	/**
	 * An error that came untyped (e.g. from a raw future): a Throwable as such, anything else as its text.
	 */
	public static void openError(Shell shell, String title, Object error) {
		if (error instanceof Throwable) {
			openError(shell, title, (Throwable) error);
		} else {
			// String.valueOf turns a null error into the text "null".
			openError(shell, title, String.valueOf(error));
		}
	}

	public static void error(Shell shell, String title, String message) {
		showError(shell, title, message);
	}

	public static void showException(Shell shell, String title, Throwable error) {
		showError(shell, title, error);
	}

	public static void showFailure(Shell shell, String title, Throwable error) {
		showError(shell, title, error);
	}

	/**
	 * With blockOnOpen false the call returns as soon as the message is shown.
	 */
	public static void showErrorDialog(Shell shell, String title, String message, boolean blockOnOpen) {
		openPlain(shell, title, message, MessageDialog.ERROR, blockOnOpen);
	}

	/**
	 * An error box whose details part lists the error's stack trace.
	 */
	public static void showErrorDetails(Shell shell, String title, String message, Throwable error) {
		// Without a throwable there is no trace, so a plain error box is shown instead.
		if (error == null) {
			showError(shell, title, message);
			return;
		}
		// The caller's message is shown above the details; the error's own message heads the
		// details list.
		MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.ERROR, messageOf(error), error);
		StringWriter trace = new StringWriter();
		error.printStackTrace(new PrintWriter(trace));
		// \R splits on any line break, so CRLF traces also give one entry per line.
		for (String line : trace.toString().split("\\R")) {
			// Tabs become four spaces, so the indentation of the frames stays visible in the
			// details list.
			status.add(new Status(IStatus.ERROR, PLUGIN_ID, line.replace("\t", "    ")));
		}
		// The report carries the whole trace text, not the split lines.
		Document report = new Document("title", title).append("message", message).append("stackTrace", trace.toString());
		new ReportErrorDialog(shell, title, message, status, report).open();
	}

	// confirmations and questions

	public static boolean confirm(Shell shell, String title, String message) {
		return MessageDialog.openConfirm(shell, title, message);
	}

	/**
	 * Offers the action button and Cancel; true when the action button was pressed.
	 */
	public static boolean confirm(Shell shell, String title, String message, String actionLabel) {
		// 0 is the action button. Cancel (1) and closing the dialog (-1) both give false.
		return open(shell, title, message, MessageDialog.CONFIRM,
				new String[] { actionLabel, IDialogConstants.CANCEL_LABEL }, 0) == 0;
	}

	public static boolean openConfirm(Shell shell, String title, String message, String actionLabel) {
		return confirm(shell, title, message, actionLabel);
	}

	public static boolean askConfirm(Shell shell, String title, String message, String actionLabel) {
		// As confirm, but with the question icon.
		return open(shell, title, message, MessageDialog.QUESTION,
				new String[] { actionLabel, IDialogConstants.CANCEL_LABEL }, 0) == 0;
	}

	/**
	 * The action button is the default, so Enter runs the action.
	 */
	public static boolean confirmWarning(Shell shell, String title, String message, String actionLabel) {
		return open(shell, title, message, MessageDialog.WARNING,
				new String[] { actionLabel, IDialogConstants.CANCEL_LABEL }, 0) == 0;
	}

	/**
	 * As confirmWarning, but Cancel is the default button, so Enter does not run the action.
	 */
	public static boolean confirmDanger(Shell shell, String title, String message, String actionLabel) {
		return open(shell, title, message, MessageDialog.WARNING,
				new String[] { actionLabel, IDialogConstants.CANCEL_LABEL }, 1) == 0;
	}

	public static boolean ask(Shell shell, String title, String message) {
		return MessageDialog.openQuestion(shell, title, message);
	}

	/**
	 * Shows the buttons and returns the index of the one pressed, or -1 when the dialog was closed.
	 */
	public static int open(Shell shell, String title, String message, int kind, String[] buttons,
			int defaultIndex) {
		// This MessageDialog constructor takes defaultIndex before the varargs labels.
		return new MessageDialog(shell, title, null, message, kind, defaultIndex, buttons).open();
	}

	public static int ask(Shell shell, String title, String message, int kind, String[] buttons, int defaultIndex) {
		return open(shell, title, message, kind, buttons, defaultIndex);
	}

	// remembered answers

	/**
	 * Asks with a "Don't show this message again" box. A remembered answer for the key is returned
	 * without asking. An answer is remembered when the box is ticked, unless it is the cancel button
	 * or the dialog was closed (-1).
	 */
	public static int askRemembered(Shell shell, String title, String message, int kind, String key,
			String[] buttons, int defaultIndex, int cancelIndex) {
		PropertyStore store = AppSettings.getInstance().getStore();
		// e.g. the key "deleteTab" is stored as "dontShowAgain.deleteTab".
		String storeKey = REMEMBER_PREFIX + key;
		// A stored answer is returned as it is, without showing the dialog.
		if (store.contains(storeKey)) {
			return store.getInt(storeKey);
		}
		ToggleDialog dialog = new ToggleDialog(shell, title, message, kind, buttons, defaultIndex);
		int answer = dialog.open();
		// Cancel and closing are never stored, so if the box is ticked and the user cancels, the
		// question is asked again next time.
		if (dialog.toggled && answer >= 0 && answer != cancelIndex) {
			store.setInt(storeKey, answer);
			store.save();
		}
		return answer;
	}

	public static int openWithToggle(Shell shell, String title, String message, int kind, String key,
			String[] buttons, int defaultIndex, int cancelIndex) {
		return askRemembered(shell, title, message, kind, key, buttons, defaultIndex, cancelIndex);
	}

	public static int openRememberable(Shell shell, String title, String message, int kind, String key,
			String[] buttons, int defaultIndex, int cancelIndex) {
		return askRemembered(shell, title, message, kind, key, buttons, defaultIndex, cancelIndex);
	}

	public static int showDialog(Shell shell, String title, String message, int kind, String key,
			String[] buttons, int defaultIndex, int cancelIndex) {
		return askRemembered(shell, title, message, kind, key, buttons, defaultIndex, cancelIndex);
	}

	private static void openPlain(Shell shell, String title, String message, int kind, boolean blockOnOpen) {
		// A single OK button at index 0, which is also the default.
		MessageDialog dialog = new MessageDialog(shell, title, null, message, kind, 0, IDialogConstants.OK_LABEL);
		// With false, open() returns at once and leaves the dialog showing.
		dialog.setBlockOnOpen(blockOnOpen);
		dialog.open();
	}

	private static String messageOf(Throwable error) {
		if (error == null) {
			// A null error gives empty text.
			return "";
		}
		// toString gives at least the class name when the message is null, e.g. for a
		// NullPointerException.
		return error.getMessage() != null ? error.getMessage() : error.toString();
	}

	/**
	 * The error box of {@link #showErrorDetails}: besides OK and Details it offers Send Report, which posts the
	 * report once to the error server in the background.
	 */
	static final class ReportErrorDialog extends ErrorDialog {

		/**
		 * CLIENT_ID + 1 keeps the id clear of the standard JFace button ids.
		 */
		static final int SEND_REPORT_ID = IDialogConstants.CLIENT_ID + 1;

		private final Document report;

		ReportErrorDialog(Shell shell, String title, String message, IStatus status, Document report) {
			// The mask admits statuses of every severity into the details list.
			super(shell, title, message, status, IStatus.OK | IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
			this.report = report;
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			// Created before the standard buttons, so it comes first in the bar.
			createButton(parent, SEND_REPORT_ID, "Send Report", false);
			super.createButtonsForButtonBar(parent);
		}

		@Override
		protected void buttonPressed(int id) {
			if (id == SEND_REPORT_ID) {
				// The button is disabled before the send starts, so one dialog posts its report at
				// most once.
				getButton(SEND_REPORT_ID).setEnabled(false);
				// Runs off the UI thread, so the dialog stays responsive while the report is sent.
				new NamedThread(() -> ErrorReporter.reportError(report), "Error report").start();
				// Returns without calling super, so the dialog stays open.
				return;
			}
			super.buttonPressed(id);
		}
	}

	/**
	 * A message dialog with the "Don't show this message again" box under the message.
	 */
	static final class ToggleDialog extends MessageDialog {

		/**
		 * Set by the check box listener and read by askRemembered after open() returns.
		 */
		boolean toggled;

		ToggleDialog(Shell shell, String title, String message, int kind, String[] buttons, int defaultIndex) {
			super(shell, title, null, message, kind, defaultIndex, buttons);
		}

		@Override
		protected Control createCustomArea(Composite parent) {
			Button toggle = new Button(parent, SWT.CHECK);
			toggle.setText(TOGGLE_TEXT);
			// The state is tracked on each change because the check box is disposed once the
			// dialog closes.
			toggle.addListener(SWT.Selection, e -> toggled = toggle.getSelection());
			return toggle;
		}
	}
}
