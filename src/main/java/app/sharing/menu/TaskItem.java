package app.sharing.menu;

/**
 * A task, or a folder of tasks, in the My Resources tree.
 */
public class TaskItem extends EditorSupportBase {

	private final String taskId;
	private final String name;
	private final boolean folder;

	public TaskItem(EditorSupportBase parent, String taskId, String name, boolean folder) {
		super(parent);
		this.taskId = taskId;
		this.name = name;
		this.folder = folder;
	}

	public String getTaskId() {
		return taskId;
	}

	@Override
	public String getLabel() {
		return name;
	}

	/**
	 * One class covers both tasks and task folders; this flag, fixed at construction, tells them
	 * apart.
	 */
	@Override
	public boolean isFolder() {
		return folder;
	}
}
