package t3.utils.tabfolder.support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import eldanex.gui.MainWindow;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.session.ConfigStore;
import t3.utils.session.SessionRestorer;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;

public abstract class TabContent extends Composite implements SessionRestorer {

	private String title = "";
	/**
	 * Holds only Runnables added by queueUntilActive, run when this tab is selected.
	 */
	private List pendingTasks = new ArrayList();
	private boolean readOnly = false;
	private String sessionId = UUID.randomUUID().toString();

	public TabContent(org.eclipse.swt.widgets.Composite parent, int style) {
		super(parent, style);

		// Save tab when disposed
		this.addDisposeListener((event) -> {
			// State is saved on dispose only while the main window is persisting.
			if (MainWindow.getInstance().isPersisting()) {
				saveState();
			}
		});
	}

	public TabFolder getTabFolder() {
		
		Composite composite = getParent();
		
		if (composite instanceof TabFolder) {
			return (TabFolder)composite;
		}
		
		return null;
	}

	public DockTabItem getTabItem() {
		TabFolder folder = getTabFolder();
		if (folder == null) {
			return null;
		}
		return folder.findTab(this);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public boolean canClose() {
		return true;
	}

	/**
	 * If a saved instance is restored from this tab's settings, it replaces this control in the
	 * tab item and this placeholder is disposed.
	 */
	public void loadContentIntoTab() {
		DockTabItem tabItem = getTabItem();
		TabContext tabContext = new TabContext(
			"parent", getTabFolder(),
			"tabItem", tabItem,
			"appWindow", MainWindow.getInstance()
		);
		final TabContent restored = (TabContent) SessionRestorer.restore(
			TabContent.class,
			getConfigStore().getSettings(),
			tabContext
		);
		if (restored != null) {
			tabItem.setControl(restored);
			this.dispose();
		} else {
			tabItem.setControl(TabContent.this);
		}
	}

	protected void makeReadOnly() {
		disableControls(this);
		this.readOnly = true;
	}

	/**
	 * Depth-first: children are disabled before their parent.
	 */
	private void disableControls(Control parentControl) {
		if (parentControl instanceof Composite) {
			for (Control c : ((Composite) parentControl).getChildren()) {
				disableControls(c);
			}
		}
		parentControl.setEnabled(false);
	}

	protected void queueUntilActive(Runnable r) {
		// Queuing while restoring throws IllegalStateException.
		if (isRestoring()) {
			throw new IllegalStateException();
		}

		pendingTasks.add(r);
	}

	@Override
	public void runAfterUpdate(Runnable r) {
		SessionRestorer.super.runAfter(r,
		() -> {
			// The callback may run after this tab is gone, so disposal ends it.
			if (this.isDisposed()) {
				return;
			}
			DockManager folderComp = getTabFolder().getOwner();
			if (folderComp instanceof SessionRestorer) {
				SessionRestorer tabFolderComp = (SessionRestorer) folderComp;
				tabFolderComp.refresh();
			}
		});
	}

	public void flushQueuedTasks() {
		try {
			// The clear in finally means a task that throws drops the remaining tasks as well.
			for (Runnable r : (List<Runnable>) pendingTasks) {
				r.run();
			}
		} finally {
			pendingTasks.clear();
		}
	}
	
	@Override
	public void onTabSelected() {
		// Flushes only when this control belongs to the folder's selected tab.
		if (null != getTabFolder().getSelectedDTab()) {
			if (this == getTabFolder().getSelectedDTab().getTabControl()) {
				flushQueuedTasks();
			}	
		}
	}

	/**
	 * Called once a subclass has built its content: records the tab's first state in the session.
	 */
	protected void init() {
		saveSession();
	}

	/**
	 * Runs the task on the UI thread after the current work (e.g. a restore) is done.
	 */
	protected void runDeferred(Runnable r) {
		schedule(r);
	}

	/**
	 * Adds this tab's own state (its title) to a subclass's state.
	 */
	protected void writeState(SettingsMap settingsMap) {
		settingsMap.put("title", title);
	}

	/**
	 * Tells the user that a connection this tab was saved with no longer exists.
	 */
	protected void reportMissingConnection() {
		MessageDialogs.showWarning(getShell(), "Connection not found",
			"A connection used by the tab '" + title + "' no longer exists. Select a connection to run it again.");
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * The key of this tab's state in the session.
	 */
	public String getSessionId() {
		return sessionId;
	}

	void setSessionId(String sessionId) {
		if (sessionId != null)
			this.sessionId = sessionId;
	}

	/**
	 * Puts this tab's state into the session under its id (saved with the dock's state); the returned descriptor
	 * names the id.
	 */
	Map storeState() {
		SettingsMap state = getState();
		ConfigStore.getInstance().putSection(sessionId, state);
		Map descriptor = new HashMap();
		descriptor.put("id", sessionId);
		return descriptor;
	}
}
