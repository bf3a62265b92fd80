package t3.task.editor;

import app.utils.Tooltipable;

/**
 * Helpers shared by task editors.
 */
public final class TaskEditors {

	private TaskEditors() {
	}

	/**
	 * Sets the tooltip of an editor with unsaved changes: its task name, and that the changes are not saved.
	 */
	public static void fillTooltip(TaskEditor editor, Tooltipable tooltipable, HelpContext helpContext) {
		// With no help context the tooltip reads "Task (modified, not saved)".
		String task = helpContext == null ? "Task" : helpContext.getTitle();
		tooltipable.setToolTipText(task + " (modified, not saved)");
	}
}
