/*
 * Drives the real main window with SWT to check the docking tab folders: opening, closing,
 * splitting, moving, detaching and renaming tabs, and saving and restoring the session. Each test
 * starts a fresh window whose settings live in the run1 temporary folder. restart closes that
 * window, copies only the saved config file into run2 and starts again, so anything restored must
 * have come from that file. Tabs hold NoteTab content, whose state is a NoteState map that can be
 * turned back into a NoteTab. Many steps finish only after queued SWT events run, so tests pump
 * the event loop before asserting.
 */
package t3.utils.tabfolder.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eldanex.gui.MainWindow;
import t3.eldanex.gui.quickstart.BasicWelcomeTabView;
import t3.utils.session.ConfigStore;
import t3.utils.session.SessionRestorer;
import t3.utils.session.SettingsMap;
import t3.utils.session.SettingsRegistry;
import t3.utils.session.TabContext;
import t3.utils.settings.AppSettings;

class DockTest {

	@TempDir
	Path dir;
	private final Display display = Display.getDefault();
	/**
	 * Set anew before each test; restart returns a new composite instead of updating this field.
	 */
	private PrimaryTabFolderComposite dock;

	/** A tab whose saved state is its note. */
	static class NoteTab extends TabContent {
		final String note;
		/**
		 * Read by canClose; tests set it to false so that a close request is refused.
		 */
		boolean closable = true;
		/**
		 * When true, getState returns null, which stands for a tab whose state cannot be saved and
		 * rebuilt.
		 */
		boolean stateLost;

		NoteTab(Composite parent, String note) {
			super(parent, SWT.NONE);
			this.note = note;
		}

		@Override
		public SettingsMap getState() {
			if (stateLost)
				return null;
			NoteState state = new NoteState();
			state.put("note", note);
			return state;
		}

		@Override
		public boolean canClose() {
			return closable;
		}
	}

	static class NoteState extends SettingsMap {
		NoteState() {
		}

		NoteState(Map<?, ?> saved) {
			super(saved);
		}

		@Override
		public String getType() {
			return "NoteTab";
		}

		@Override
		public SessionRestorer createTab(TabContext context) {
			return new NoteTab((Composite) context.get("parent"), (String) get("note"));
		}
	}

	@BeforeAll
	static void registerTab() {
		// Registered once for the class, so every restore in every test, including those after
		// restart, can find the "NoteTab" type.
		SettingsRegistry.register(NoteState.class);
	}

	@BeforeEach
	void start() {
		dock = startIn(dir.resolve("run1"));
	}

	@AfterEach
	void quit() {
		// Disposing all shells, detached windows included, and then pumping leaves nothing open
		// when the next test builds its main window.
		DockManager.disposeAllShells();
		pump();
	}

	private PrimaryTabFolderComposite startIn(Path configDir) {
		// The property is set and AppSettings is reset before the window is built, so the new
		// window keeps its settings in configDir and not in a previous test's folder.
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		MainWindow window = new MainWindow(display);
		window.open();
		pump();
		return (PrimaryTabFolderComposite) DockManager.findManager(MainWindow.getShell());
	}

	private PrimaryTabFolderComposite restart() throws IOException {
		MainWindow.getShell().close();
		// The config file is copied only after the main shell is gone and every other shell has
		// been disposed.
		assertTrue(MainWindow.getShell() == null || MainWindow.getShell().isDisposed());
		DockManager.disposeAllShells();
		pump();
		Path next = dir.resolve("run2");
		Files.createDirectories(next);
		// Only ConfigStore.FILE is copied, so the restored layout has to come from that file.
		Files.copy(dir.resolve("run1").resolve(ConfigStore.FILE), next.resolve(ConfigStore.FILE));
		PrimaryTabFolderComposite restored = startIn(next);
		pump();
		return restored;
	}

	private void pump() {
		// Five passes, each draining the event queue; a later pass picks up work posted while an
		// earlier pass was running events.
		for (int i = 0; i < 5; i++)
			while (display.readAndDispatch())
				;
	}

	private DockTabItem open(TabFolder folder, String text) {
		DockTabItem tab = dock.addNewTab(folder);
		tab.setText(text);
		// The note is derived from the starting text, so "Shell 1" gets "Shell 1 note" even if the
		// tab is renamed later.
		tab.setControl(new NoteTab(folder, text + " note"));
		folder.setSelection(tab);
		return tab;
	}

	@Test
	void startsWithQuickstartFirstAndOpensTabsAfterIt() {
		TabFolder folder = dock.getActiveFolder();
		DockTabItem quickstart = folder.getDTab(0);
		assertEquals("Quickstart", quickstart.getText());
		assertInstanceOf(BasicWelcomeTabView.class, quickstart.getTabControl());
		// Quickstart shows no close button while it is the only tab, and gains one once a second
		// tab is open.
		assertFalse(quickstart.getShowClose());

		open(folder, "Shell 1");

		assertEquals(2, folder.getItemCount());
		assertEquals("Shell 1", folder.getDTab(1).getText());
		assertTrue(quickstart.getShowClose());
	}

	@Test
	void closingTheLastTabOfASplitFolderRemovesTheFolder() {
		TabFolder folder = dock.getActiveFolder();
		DockTabItem tab = open(folder, "Shell 1");
		((NoteTab) tab.getTabControl()).closable = false;
		// The tab is made unclosable before the split, so the first close(false) below is refused
		// and the tab must survive it.
		dock.splitTab(tab, SWT.HORIZONTAL);
		assertEquals(2, dock.getFolders().size());
		DockTabItem moved = dock.getFolders().get(1).getDTab(0);

		moved.close(false);
		assertFalse(moved.isDisposed());
		((NoteTab) moved.getTabControl()).closable = true;
		moved.close(false);
		pump();

		assertTrue(moved.isDisposed());
		assertEquals(1, dock.getFolders().size());
		// With its last tab gone the split folder is removed, leaving the original folder as the
		// only one: two folders become one.
		assertSame(folder, dock.getFolders().get(0));
	}

	@Test
	void renamesATabThroughItsDialog() {
		TabFolder folder = dock.getActiveFolder();
		DockTabItem tab = open(folder, "Shell 1");
		// The rename dialog is answered by a timer set up before the listener runs, because the
		// new name is expected to be in place as soon as widgetSelected returns.
		display.timerExec(300, () -> {
			Shell dialog = display.getActiveShell();
			find(dialog, Text.class).setText("Orders");
			Button ok = (Button) dialog.getDefaultButton();
			// Firing Selection on the dialog's default button stands for pressing OK.
			ok.notifyListeners(SWT.Selection, null);
		});
		Menu menu = new Menu(folder.getShell(), SWT.POP_UP);

		new RenameTabListener(new TabMenuListener(dock, folder), menu, tab).widgetSelected(null);

		assertEquals("Orders", tab.getText());
	}

	@Test
	void movesATabToAnotherFolderWithItsContent() {
		TabFolder first = dock.getActiveFolder();
		DockTabItem one = open(first, "Shell 1");
		dock.splitTab(one, SWT.VERTICAL);
		TabFolder second = dock.getFolders().get(1);
		NoteTab content = (NoteTab) second.getDTab(0).getTabControl();

		// Index 1 puts the tab right after Quickstart; emptying the second folder removes it, and
		// the same NoteTab control is expected to be reparented to the first folder.
		dock.moveTab(second.getDTab(0), first, 1);
		pump();

		assertEquals(1, dock.getFolders().size());
		assertEquals("Shell 1", first.getDTab(1).getText());
		assertSame(content, first.getDTab(1).getTabControl());
		assertSame(first, content.getParent());
	}

	@Test
	void detachesATabIntoItsOwnWindow() {
		TabFolder folder = dock.getActiveFolder();
		DockTabItem tab = open(folder, "Shell 1");
		NoteTab content = (NoteTab) tab.getTabControl();

		// Detaching moves the content into a new shell whose manager is an UndockedTabFolder, and
		// the main folder keeps only Quickstart.
		dock.detachTab(tab, null);
		pump();

		Shell window = content.getShell();
		assertFalse(window == MainWindow.getShell());
		assertTrue(window.isVisible());
		DockManager detached = DockManager.findManager(window);
		assertInstanceOf(UndockedTabFolder.class, detached);
		assertEquals("Shell 1", detached.getActiveTab().getText());
		assertEquals(1, folder.getItemCount());
		window.close();
		// Once its window is closed, the detached manager can no longer be found.
		assertNull(DockManager.findManager(window));
	}

	@Test
	void quitAndStartRestoresTabsFoldersAndDetachedWindows() throws IOException {
		TabFolder folder = dock.getActiveFolder();
		// "Shell 1" is renamed to "Orders" but keeps the note "Shell 1 note", so the restore
		// checks can tell the saved title from the saved state.
		open(folder, "Shell 1").setText("Orders");
		DockTabItem split = open(folder, "Shell 2");
		DockTabItem away = open(folder, "Shell 3");
		dock.splitTab(split, SWT.HORIZONTAL);
		dock.detachTab(away, null);
		pump();

		PrimaryTabFolderComposite restored = restart();

		// Expected after restart: the main folder, the split folder holding "Shell 2", and a
		// separate undocked window holding "Shell 3".
		assertEquals(2, restored.getFolders().size());
		TabFolder main = restored.getFolders().get(0);
		assertEquals("Quickstart", main.getDTab(0).getText());
		assertEquals("Orders", main.getDTab(1).getText());
		assertEquals("Shell 1 note", ((NoteTab) main.getDTab(1).getTabControl()).note);
		assertEquals("Shell 2", restored.getFolders().get(1).getDTab(0).getText());
		assertTrue(main.isVisible());
		DockManager detached = null;
		// Restored detached windows are found by scanning all managers for a live
		// UndockedTabFolder, since no reference to them is kept here.
		for (Object m : DockManager.getAllManagers())
			if (m instanceof UndockedTabFolder && !((DockManager) m).isDisposed())
				detached = (DockManager) m;
		assertNotNull(detached);
		assertEquals("Shell 3 note", ((NoteTab) detached.getAllTabs()[0].getTabControl()).note);
	}

	@Test
	void aTabWhoseStateCannotBeRebuiltLeavesOneQuickstartAndClosedTabsAreForgotten() throws IOException {
		TabFolder folder = dock.getActiveFolder();
		DockTabItem kept = open(folder, "Kept");
		DockTabItem closed = open(folder, "Closed");
		String closedId = closed.getTabControl().getSessionId();
		// The session is refreshed once with both tabs and again after the close, and by then the
		// closed tab's session id must be gone from the store.
		dock.refreshSession();
		closed.close(true);
		pump();
		dock.refreshSession();
		assertNull(ConfigStore.getInstance().find(closedId));
		((NoteTab) kept.getTabControl()).stateLost = true;

		// Kept now saves no state, so nothing of it may come back after restart.
		PrimaryTabFolderComposite restored = restart();

		TabFolder main = restored.getFolders().get(0);
		// the lost tab's Quickstart view gives way to the session's Quickstart tab
		assertEquals(1, main.getItemCount());
		assertInstanceOf(BasicWelcomeTabView.class, main.getDTab(0).getTabControl());
	}

	/**
	 * Depth-first search in child order: each child is tested before its own children, and the
	 * first match wins; null when nothing matches.
	 */
	private static <T extends Control> T find(Composite parent, Class<T> type) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Composite) {
				T found = find((Composite) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
