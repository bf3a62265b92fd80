/*
 * Asks the user, in dialogs on the given shell, whether to delete tasks and what new name to give
 * a task. The rename prompt starts from the task's stored name, read through TaskService, and
 * accepts only non-blank text.
 */
package t3.tasks;

import java.io.IOException;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.NameInputDialog;

/**
 * The questions asked before tasks are deleted or renamed.
 */
public final class TaskPrompts {

	private TaskPrompts() {
	}

	public static boolean confirm(List<String> taskIds, Shell shell) {
		// One id gets the singular wording; otherwise the count goes into the text, e.g. 3 ids
		// give "delete the 3 tasks".
		return MessageDialogs.confirm(shell, "Delete", taskIds.size() == 1 ? "Are you sure you want to delete the task?"
				: "Are you sure you want to delete the " + taskIds.size() + " tasks?");
	}

	/**
	 * @return the new name, or null when cancelled
	 */
	public static String promptName(String taskId, Shell shell) {
		String name;
		try {
			name = TaskService.getInstance().getTasks().get(taskId);
		}
		catch (IOException e) {
			// A read failure is shown and ends the prompt with null, the same result as a cancel.
			MessageDialogs.showError(shell, "Rename", e);
			return null;
		}
		// The validator returns an error text for blank input and null to accept; the starting
		// name is null when the id is not among the saved tasks.
		NameInputDialog dialog = new NameInputDialog(shell, "Rename", "Type the new name", name,
				text -> text.isBlank() ? "The name must not be blank." : null);
		return dialog.open() == IDialogConstants.OK_ID ? dialog.getValue() : null;
	}
}
