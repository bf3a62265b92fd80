/*
 * Shows the saved task names in a single-selection list inside a dock tab, with at most one such
 * tab kept in the static openTab. The list rows and the ids field are filled in the same order, so
 * row i belongs to the id at index i. reload rebuilds both, and showTask uses that match to select
 * a task by its id.
 */
package t3.tasks.ui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.tasks.TaskService;
import t3.utils.tabfolder.support.DockManager;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tabfolder.support.TabFolder;

/**
 * The Tasks tab: the saved tasks by name. One such tab is open at a time.
 */
public class TaskManagerPage extends Composite {

	/**
	 * Shared by every call to open, whichever folder is passed; a disposed tab is replaced by a
	 * new one.
	 */
	private static DockTabItem openTab;

	private final org.eclipse.swt.widgets.List list;
	private final List<String> ids = new ArrayList<>();

	TaskManagerPage(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		list = new org.eclipse.swt.widgets.List(this, SWT.SINGLE | SWT.V_SCROLL);
		reload();
	}

	/**
	 * Shows the Tasks tab in the given folder, selecting it when it is open already.
	 */
	public static TaskManagerPage open(TabFolder folder) {
		DockManager dock = folder.getDock();
		if (openTab == null || openTab.isDisposed()) {
			openTab = dock.createTab(folder, false);
			openTab.setShowClose(true);
			openTab.setText("Tasks");
			openTab.setControl(new TaskManagerPage(folder));
		}
		dock.select(openTab);
		// The control set when the tab was made is a TaskManagerPage, so the cast holds; reload
		// runs even for an existing page, picking up changes made since it was built.
		TaskManagerPage page = (TaskManagerPage) openTab.getControl();
		page.reload();
		return page;
	}

	public void reload() {
		list.removeAll();
		ids.clear();
		try {
			for (Map.Entry<String, String> task : TaskService.getInstance().getTasks().entrySet()) {
				ids.add(task.getKey());
				list.add(task.getValue());
			}
		}
		catch (IOException e) {
			// Both lists were cleared first, so on a read failure the page shows no tasks and the
			// error is only logged.
			Logger.error(e, "The saved tasks could not be read");
		}
	}

	public void showTask(String taskId) {
		int index = ids.indexOf(taskId);
		// An unknown id gives index -1 and leaves the selection as it was.
		if (index >= 0) {
			list.setSelection(index);
			list.showSelection();
		}
	}
}
