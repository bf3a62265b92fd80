package t3.utils.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks whether to save a tab's unsaved changes before it closes: save (to the saved queries or scripts when the
 * tab has its own store, with saving to a file as a further choice), don't save, don't save any of the closing
 * tabs, or cancel.
 */
public final class CloseChoiceDialog {

	private CloseChoiceDialog() {
	}

	public static CloseChoice prompt(Shell shell, String title, String message, boolean multiple, boolean saveSeparately,
			boolean isQuery) {
		List<String> labels = new ArrayList<>();
		// Kept parallel to labels: a button's index picks its choice, so both lists must always
		// grow together.
		List<CloseChoice> choices = new ArrayList<>();
		if (saveSeparately) {
			add(labels, choices, isQuery ? "Save Query" : "Save Script", CloseChoice.SAVE);
			add(labels, choices, "Save to File...", CloseChoice.SAVE_AS_FILE);
		} else {
			add(labels, choices, "Save", CloseChoice.SAVE);
		}
		add(labels, choices, "Don't Save", CloseChoice.DISCARD);
		if (multiple) {
			add(labels, choices, "Don't Save Any", CloseChoice.DISCARD_ALL);
		}
		add(labels, choices, "Cancel", CloseChoice.CANCEL);
		// The default button is index 0, the first save option.
		MessageDialog dialog = new MessageDialog(shell, title, null, message, MessageDialog.QUESTION,
				labels.toArray(new String[0]), 0);
		int answer = dialog.open();
		// -1 (the dialog was closed without a button) and any out-of-range index both count as
		// CANCEL.
		return answer < 0 || answer >= choices.size() ? CloseChoice.CANCEL : choices.get(answer);
	}

	private static void add(List<String> labels, List<CloseChoice> choices, String label, CloseChoice choice) {
		labels.add(label);
		choices.add(choice);
	}
}
