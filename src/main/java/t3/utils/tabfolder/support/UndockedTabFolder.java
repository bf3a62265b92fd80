package t3.utils.tabfolder.support;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;

import t3.utils.session.SessionRestorer;

/**
 * The dock of a window that holds detached tabs. It is saved with the main window's dock, and unregistered when
 * its window closes.
 */
final class UndockedTabFolder extends DockManager implements SessionRestorer {

	UndockedTabFolder(Shell shell, Consumer folderCreated) {
		super(shell, folderCreated);
		getRootFolder();
		shell.addDisposeListener(e -> unregister(shell));
	}

	/**
	 * Rebuilds the window's folders and tabs from its saved state.
	 */
	UndockedTabFolder(Shell shell, Consumer folderCreated, TabSnapshot state) {
		super(shell, folderCreated);
		shell.addDisposeListener(e -> unregister(shell));
		// The layout comes first, so the saved tabs have folders to go into.
		restoreLayout(state);
		loadState(state);
	}

	TabSnapshot captureState() {
		TabSnapshot state = new TabSnapshot(this);
		captureTabs(state);
		saveWindowState(state);
		return state;
	}

	@Override
	public String getTypeName() {
		// Stored as the snapshot type, so saved states carry this exact name.
		return "UndockedDTabFolderComposite";
	}

	@Override
	public void onTabSelected() {
		showMainContent();
	}

	/**
	 * A detached window is saved with the main window's dock.
	 */
	@Override
	public void saveSession() {
		// A detached window saves nothing itself. Each live primary dock saves instead, and that
		// save includes this window.
		for (Object manager : getAllManagers()) {
			if (((DockManager) manager).isPrimary() && !((DockManager) manager).isDisposed())
				((SessionRestorer) manager).saveSession();
		}
	}
}
