/*
 * Primary dock that owns the Quickstart tab. It keeps the tab's DockTabItem and its DataTabFolder
 * content in two fields, and relinks them whenever the item is replaced, restored or disposed.
 * getOrCreate first tries to rebuild the dock from a saved config section and otherwise builds a
 * fresh dock with a new Quickstart tab in the root folder. refreshQuickstart decides, during a
 * restore or on later refreshes, whether to reselect the tab or open a new one in the first
 * folder. Resizing or moving the shell, and activating a folder, each call refreshSession.
 */
package t3.utils.tabfolder.support;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import eldanex.gui.MainWindow;
import eldanex.gui.QuickstartView;
import t3.eldanex.gui.quickstart.DataTabFolder;
import t3.eldanex.gui.quickstart.WelcomeTabFactory;
import t3.eldanex.mongodb.app.ShellProvider;
import app.utils.ValueMap;
import t3.utils.session.ConfigStore;
import t3.utils.session.SessionRestorer;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Wraps one or more DTabFolders for GUI and state management purposes.
 *
 *        <p>
 *        This class manages the Quickstart tab. Callbacks are registered with
 *        the Quickstart tab so that we can track where it is and react to
 *        changes.
 */
public final class PrimaryTabFolderComposite extends DockManager implements SessionRestorer {

	private DataTabFolder quickstartContent = null;
	private DockTabItem quickstartTab;

	/**
	 * Config section read by getOrCreate; getTypeName returns the same text.
	 */
	private static final String configKey = "PrimaryDTabFolderComposite";

	/**
	 * The restoring constructor gets the parent and the menu callback only through the TabContext.
	 * A null restore result falls back to the plain constructor, and initialize() is called only
	 * on that path.
	 */
	public static PrimaryTabFolderComposite getOrCreate(Composite parent, Consumer createMenuCallback) {

		final SettingsMap stateMap = ConfigStore.getInstance().getSection(configKey);

		TabContext restoreContext = new TabContext(
			"parent", parent,
			"createMenuCallback", createMenuCallback
		);
		PrimaryTabFolderComposite retVal = (PrimaryTabFolderComposite) SessionRestorer.restore(
			PrimaryTabFolderComposite.class,
			stateMap,
			restoreContext
		);

		if (retVal == null) {
			retVal = new PrimaryTabFolderComposite(parent, createMenuCallback);
			retVal.initialize();
		}

		return retVal;
	}

	@Override
	public void onTabSelected() {
		showMainContent();
	}

	private PrimaryTabFolderComposite(Composite parent, Consumer createMenuCallback) {
		super(parent, createMenuCallback);

		getMainComposite().setLayout(GridLayoutBuilder.create().margins(0, 0).padding(2, 5, 8, 5).build());

		this.addQuickstartTab(getRootFolder());
		registerShellListeners();
	}

	/**
	 * Tabs are rebuilt before loadState runs. On any exception the error is logged and the content
	 * composite is disposed before the exception is rethrown to the caller.
	 */
	private PrimaryTabFolderComposite(TabSnapshot state, TabContext context) {
		super(
			(Composite) context.get("parent"),
			(Consumer) context.get("createMenuCallback")
		);

		getMainComposite().setLayout(GridLayoutBuilder.create().margins(0, 0).padding(2, 5, 8, 5).build());
		try {
			this.restoreTabs(state);
			this.loadState(state);
			registerShellListeners();
		} catch (Exception e) {
			Logger.error(e);
			this.getContentComposite().dispose();
			throw e;
		}
	}

	@Override
	protected Shell getHostShell() {
		return ShellProvider.getShell();
	}

	@Override
	public boolean isPrimary() {
		return true;
	}

	@Override
	protected void onDispose() {
		super.onDispose();
		MainWindow.getInstance().setPrimaryFolder(this);
	}

	@Override
	public void onTabFolderActivated(TabFolder tabFolder) {
		super.onTabFolderActivated(tabFolder);
		refreshSession();
	}

	/**
	 * During a restore event, a leftover Quickstart tab is disposed first. Nothing else happens
	 * unless Quickstart is both visible and set to auto-open. After that, the tracked tab is
	 * reselected while it still exists, and otherwise a new tab is opened in the first folder.
	 * Outside a restore, an empty first folder gets a new tab. With preserveLocation, the tab is
	 * reselected where it is, or reopened in the first folder if it is gone. Without
	 * preserveLocation, nothing changes.
	 */
	@Override
	public void refreshQuickstart(boolean preserveLocation, boolean isStateRestorationEvent) {
		TabFolder quickstartTabFolder = getQuickstartFolder();

		if (isStateRestorationEvent) {
			disposeExistingQuickstart();

			if (!isQuickstartEnabled()) {
				return;
			}

			if (isQuickstartMissing()) {
				// If the quickstart content is still valid, reselect the tab.
				restoreQuickstartSelection(quickstartTabFolder);
			} else {
				openQuickstartInFirstFolder();
			}
		} else if (hasNoTabs()) {
			openQuickstartInFirstFolder();
		} else if (preserveLocation && quickstartTabFolder != null && isQuickstartMissing()) {
				restoreQuickstartSelection(quickstartTabFolder);
		} else if (preserveLocation) {
			openQuickstartInFirstFolder();
		}
	}

	/**
	 * Folder 0 gets the new tab; with no folders the method only logs a warning.
	 */
	private void openQuickstartInFirstFolder() {
		if (getFolders().isEmpty()) {
			Logger.warn("Empty folder list, will not create quickstart tab");
			return;
		}
		addQuickstartTab((TabFolder) getFolders().get(0));
	}

	private boolean isQuickstartEnabled() {
		AppSettings s = AppSettings.getInstance();
		return s.isQuickstartVisible() && s.isQuickstartAutoOpen();
	}

	/**
	 * Only the first folder is counted: with folders [A with 0 items, B with 3 items] this returns
	 * true.
	 */
	private boolean hasNoTabs() {
		if (getFolders().isEmpty()) {			
			Logger.warn("Empty folder list, meaning there is no tabs open");
			return true;
		}
		return ((TabFolder) getFolders().get(0)).getItemCount() == 0;
	}

	/**
	 * Besides selecting the tab, this focuses its content and registers this dock as MainWindow's
	 * primary folder.
	 */
	private void restoreQuickstartSelection(TabFolder destination) {
		if (!isQuickstartMissing() || destination == null) {
			return;
		}

		quickstartContent.setFocus();
		destination.setSelection(quickstartTab);
		MainWindow.getInstance().setPrimaryFolder(this);
	}

	/**
	 * The existing tab item and its folder are kept; only the content is replaced with a fresh
	 * welcome tab.
	 */
	public void recreateQuickstart() {
		if (!isQuickstartMissing()) {
			return;
		}

		TabFolder folder = quickstartTab.getTabFolder();
		disposeQuickstartContent();
		attachQuickstartContent(folder);
	}

	private void disposeQuickstartContent() {
		if (!DisplayDpi.isNullOrDisposed(quickstartContent)) {
			quickstartContent.dispose();
			quickstartContent = null;
		}
	}

	/**
	 * configureQuickstartTab installs the callbacks before any content is attached. The MainWindow
	 * check lets this run while MainWindow.getInstance() is still null.
	 */
	private void addQuickstartTab(TabFolder folder) {
		quickstartTab = new DockTabItem(folder, SWT.NONE, false);
		configureQuickstartTab();
		attachQuickstartContent(folder);
		if (MainWindow.getInstance() != null) {
			MainWindow.getInstance().setPrimaryFolder(this);
		}
		logState();
	}

	/**
	 * The method ends with updateShowClose, so the close button reflects whether Quickstart is now
	 * the only tab.
	 */
	private void attachQuickstartContent(TabFolder folder) {
		quickstartContent = WelcomeTabFactory.createWelcomeTab(folder);
		quickstartTab.setControl(quickstartContent);
		folder.setSelection(quickstartTab);
		quickstartContent.setFocus();
		updateShowClose();
	}

	private void configureQuickstartTab() {
		if (quickstartTab == null) {
			return;
		}

		quickstartTab.setText("Quickstart");
		quickstartTab.setDraggable(false);

		// When another item replaces this one, the field follows the ControlCallback's newTab, so
		// later calls act on the live item.
		quickstartTab.addControlCallback( (oldTab, newTab) -> {
			this.quickstartTab = newTab;
		});
		// Clears both fields and disposes the content if it is still alive, so neither field keeps
		// pointing at a disposed item.
		quickstartTab.addDisposeListener( (dispose) -> {
			quickstartTab = null;
			if (!DisplayDpi.isNullOrDisposed(quickstartContent)) {
				quickstartContent.dispose();
			}
			quickstartContent = null;
		});
	}

	/**
	 * The close button is hidden when the first folder holds exactly one tab. For example, one tab
	 * gives setShowClose(false) and two tabs give setShowClose(true).
	 */
	@Override
	public void updateShowClose() {
		if (isQuickstartMissing()) {
			quickstartTab.setShowClose(!isLastTabInFolder());
		}
	}

	private boolean isLastTabInFolder() {
		if (!isQuickstartMissing()) {
			return false;
		}
		if (getFolders() != null && !getFolders().isEmpty()) {
			return ((TabFolder) getFolders().get(0)).getDTabs().length == 1;
		}
		return false;
	}

	private void disposeExistingQuickstart() {

		DockTabItem existing = findQuickstartTab();
		if (existing != null) {
			existing.dispose();
		}
	}

	/**
	 * The search runs only when the tracked tab is null or disposed. It looks in folder 0 alone
	 * and matches by the 'Quickstart' title together with a QuickstartView control.
	 */
	private DockTabItem findQuickstartTab() {
		if (isQuickstartMissing()) {
			return null;
		}

		for (DockTabItem tab : ((TabFolder) getFolders().get(0)).getDTabs()) {
			if ("Quickstart".equals(tab.getText()) && tab.getTabControl() instanceof QuickstartView) {
				return tab;
			}
		}
		return null;
	}

	/**
	 * True while quickstartTab is non-null and not disposed; the content accessors below test it
	 * before touching quickstartContent.
	 */
	@Override
	protected boolean isQuickstartMissing() {
		return !DisplayDpi.isNullOrDisposed(quickstartTab);
	}

	@Override
	protected TabFolder getTabFolder() {
		return (quickstartTab != null) ? quickstartTab.getTabFolder() : null;
	}

	public void refreshQuickstartContent() {
		if (isQuickstartMissing()) {
			quickstartContent.refreshContent();
		}
	}

	public void reloadQuickstartContent() {
		if (isQuickstartMissing()) {
			quickstartContent.reloadContent();
		}
	}

	public void resetQuickstartContent() {
		if (isQuickstartMissing()) {
			quickstartContent.resetContent();
		}
	}

	/**
	 * The folder is taken from the content, not from the tab item, and is null when the tracked
	 * tab is gone.
	 */
	private TabFolder getQuickstartFolder() {
		if (!isQuickstartMissing()) {
			return null;
		}
		
		return this.quickstartContent.getTabFolder();
	}

	@Override
	public boolean isDropAllowed() {
		return true;
	}

	@Override
	public String getTypeName() {
		return "PrimaryDTabFolderComposite";
	}

	/**
	 * Tabs are captured before folders into one snapshot, and getState returns that snapshot for
	 * the session.
	 */
	public final TabSnapshot captureState() {
		TabSnapshot state = new TabSnapshot(this);
		
		this.captureTabs(state);
		this.captureFolders(state);
		
		return state;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void restoreTab(DockTabItem tab, ValueMap state, boolean highlightWindow) {
		super.restoreTab(tab, state, highlightWindow);
		// Deferred until after the update; a restored tab holding a DataTabFolder becomes the
		// Quickstart tab again and gets its callbacks back, unless another one already is (a tab whose
		// content could not be rebuilt is restored as a Quickstart view).
		runAfterUpdate(() -> {
			if (!tab.isDisposed()) {
				if (tab.getTabControl() instanceof DataTabFolder) {
					if (isQuickstartMissing() && quickstartTab != tab) {
						tab.dispose();
						return;
					}
					// Adopting the tab runs configureQuickstartTab again, so the control callback
					// and dispose listener follow this item.
					quickstartTab = tab;
					quickstartContent = (DataTabFolder) quickstartTab.getTabControl();
					configureQuickstartTab();
				}
			}
		});
	}

	private void registerShellListeners() {
		Shell shell = getHostShell();

		shell.addListener(SWT.Resize, ev -> {
			refreshSession();
		});

		shell.addListener(SWT.Move, ev -> {
			refreshSession();
		});
	}

	/**
	 * After the base load, a visible Quickstart gets a deferred refreshQuickstart(false, true)
	 * handled as a restore event; the auto-open setting is checked inside that call.
	 */
	@Override
	protected void loadState(SettingsMap stateMap) {
		super.loadState(stateMap);
		if (AppSettings.getInstance().isQuickstartVisible()) {
			runAfterUpdate( () -> {
				refreshQuickstart(false, true);
			});
		}
	}

	@Override
	public SettingsMap getState() {
		return captureState();
	}
}
