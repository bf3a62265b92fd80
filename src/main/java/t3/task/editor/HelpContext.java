package t3.task.editor;

/**
 * The help topic of a task editor: its title names the task in tooltips.
 */
public interface HelpContext {

	/**
	 * Used in the editor's tab tooltip, for example "Export (modified, not saved)".
	 */
	String getTitle();
}
