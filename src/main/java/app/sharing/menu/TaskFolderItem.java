package app.sharing.menu;

/**
 * The group of tasks in the My Resources tree.
 */
public class TaskFolderItem extends EditorSupportBase {

	public TaskFolderItem(EditorSupportBase parent) {
		super(parent);
	}

	@Override
	public String getLabel() {
		return "Tasks";
	}

	@Override
	public boolean isFolder() {
		// Always a folder, even when it holds no tasks.
		return true;
	}
}
