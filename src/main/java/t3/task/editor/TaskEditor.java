package t3.task.editor;

import app.utils.Tooltipable;

/**
 * A tab that edits a task (e.g. a BSON restore) and runs it: it validates its settings, asks before closing with
 * unsaved changes and follows changes of its connection.
 */
public interface TaskEditor {

	/**
	 * Fills the tooltip of the editor's tab.
	 */
	void fillTooltip(Tooltipable tooltipable);

	/**
	 * Closes the editor; without {@code force} the user is asked first when there are unsaved changes.
	 *
	 * @return whether it was closed
	 */
	boolean close(boolean force);

	/**
	 * Whether the settings can be run; the problems are shown.
	 */
	boolean validate();

	/**
	 * Whether the user agrees to close the editor.
	 */
	boolean confirmClose();

	/**
	 * Shows the problems of the current settings.
	 */
	void updateValidationState();

	/**
	 * Follows a change of the connection the task runs on.
	 */
	void connectionUpdated();
}
