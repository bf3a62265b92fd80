/*
 * Keeps, for one shell, a tree of sashes and tab folders under a root composite, and handles tabs
 * that are added, moved, split into new folders or detached into new shells. Listener factories
 * are stored in lists and applied to each folder this class creates, so every folder gets its own
 * set of listeners. removeTab prunes empty folders and collapses redundant sashes after tabs
 * leave. The layout is saved as nested maps and rebuilt from them; tab contents are created later
 * through SessionRestorer, which the code reaches by casting this, so concrete subclasses must be
 * one. While a restore runs, a StackLayout shows a progress screen and no session save happens
 * until showMainContent brings the tabs to the top.
 */
package t3.utils.tabfolder.support;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Level;
import org.pmw.tinylog.Logger;

import eldanex.gui.MainWindow;
import eldanex.gui.QuickstartView;
import app.utils.ConnectionOpener;
import app.utils.Platform;
import app.utils.Refreshable;
import app.utils.TabFolderAdapter;
import app.utils.TypeFilter;
import app.utils.ValueMap;
import t3.utils.session.ConfigStore;
import t3.utils.session.SessionRestorer;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;
import t3.utils.session.WindowState;
import t3.utils.gui.CheckableItem;
import t3.utils.gui.ThemeColors;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.keymap.ShortcutAction;
import t3.utils.keymap.ShortcutRegistry;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WeightSource;

public abstract class DockManager {

	/*
	 * Static Stuff
	 */

	private static final boolean ENABLED = true;

	/**
	 * Maps each shell to its manager. The constructor adds to it and unregister removes from it;
	 * the static helpers below walk its values in HashMap order.
	 */
	private static HashMap<Shell, DockManager> managersByShell = new HashMap<>();

	/*
	 * Data Fields
	 * 
	 */

	private final Composite rootComposite;

	/** flattened */
	private List<WeightSource> sashes = new ArrayList<>();
	/** flattened */
	final List<TabFolder> folders = new ArrayList<>();

	/**
	 * Disposed together with the root composite; the constructor attaches that dispose listener.
	 */
	private final TabDragHandler listenerRegistry = new TabDragHandler(this);
	/**
	 * Set through setActiveTab and cleared by removeTab when that tab is removed. getActiveFolder
	 * uses it only as a fallback when no folder of this manager holds the focus.
	 */
	private DockTabItem activeTab = null;
	/**
	 * Top of the sash tree. It is the only sash whose parent is rootComposite, so removeTab never
	 * collapses it, and saveLayout and restoreLayout start from it.
	 */
	private WeightSource rootSash;

	@Deprecated
	final List deprecatedFolders = new ArrayList<>();
	/**
	 * Called with folders of windows that have no menu bar (initialize, restoreFolder) and with
	 * each newly detached folder; it is also handed on to every UndockedTabFolder built here.
	 */
	private final Consumer folderCreated;

	/**
	 * Both stay null unless the manager is built while a session of one of the two window types is
	 * being restored; showMainContent, isSessionLocked and getContentComposite check for that.
	 */
	private Composite stackComposite = null;
	private StackLayout stackLayout= null;
	Label restoreLabel;
	ProgressBar restoreProgress;
	/**
	 * Runs on its own daemon thread and is cancelled by showMainContent or when the root composite
	 * is disposed.
	 */
	private Timer restoreTimer;
	static boolean restoring = false;
	/**
	 * Session ids of the tabs seen at the last captureFolders. Ids that have disappeared since
	 * then get their config sections cleared there.
	 */
	private Set<String> savedTabIds = new HashSet<>();

	/**
	 * Set only by abortRestore. restoreFolder stops adding tabs once it is set, and restoreTab's
	 * scheduled tasks check it before creating content.
	 */
	private boolean sessionAborted;

	/*
	 * Constructor
	 */

	protected DockManager(Composite host, Consumer folderCreated) {
		this.folderCreated = folderCreated;
		// A restore state whose type is one of these two names means this window is being rebuilt
		// from a session, so the tabs go into a stack behind a progress screen instead of straight
		// into the host.
		SettingsMap state = SessionRestorer.getRestoreState();
		if (state != null && ( 
				   state.getType().equals("PrimaryDTabFolderComposite") 
				|| state.getType().equals("UndockedDTabFolderComposite")) ) {
			stackComposite = new Composite(host, SWT.NONE);
			stackComposite.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
			stackLayout = new StackLayout();
			stackComposite.setLayout(stackLayout);
			// The root composite becomes a page of the stack; showMainContent later makes it the
			// top control.
			rootComposite = new Composite(stackComposite, SWT.NONE);
			// The cancel shortcut stays enabled only until the restore has been aborted once.
			ShortcutRegistry.INSTANCE.getShortcutTable().forAction(ShortcutAction.SESSION_RESTORE_CANCEL)
			   .enabledWhen(() -> !sessionAborted)
			   .onTrigger(() -> { abortRestore(); return false; });
			Composite restoreScreen = createRestoreComposite(stackComposite);
			stackLayout.topControl = restoreScreen;
			// A daemon Timer that starts after 100 ms and runs RestoreTabsTask every 50 ms, until
			// it is cancelled.
			restoreTimer = new Timer("Restoration Progress Timer", true);
			restoreTimer.scheduleAtFixedRate(new RestoreTabsTask(this, restoreScreen) , 100, 50);
			rootComposite.addDisposeListener(ev -> restoreTimer.cancel());
		} else
			rootComposite = new Composite(host, SWT.NONE);
		rootComposite.addDisposeListener(ev -> listenerRegistry.dispose());
		rootComposite.setLayout(GridLayoutBuilder.fillBuilder().build());
		rootComposite.setLayoutData(GridDataBuilder.fillBuilder().grab(true, true).build());


		// The shell is taken now so every RaiseTabListener created later refers to the shell this
		// manager was built in.
		Shell shell = rootComposite.getShell();
		rootSash = createSash(rootComposite, SWT.HORIZONTAL);
		rootSash.setLayoutData(GridDataBuilder.fillBuilder().grab(true, true).build());

		// attach listeners to handle events on the folders

		addSelectionListenerFactory(tabFolder -> new RaiseTabListener(this, shell));

		addFocusListenerFactory(tabFolder -> new TabFocusListener(this));

		addMouseListenerFactory(tabFolder -> new TabMouseListener(this, tabFolder));

		// when a tab is disposed, refresh the active content and the sashes
		DisposeListener cleanup = ev -> {
				// Closing a tab before the main window is ready changes neither the active content
				// nor the folder tree.
				if (MainWindow.getInstance().isReady()) {
					updateActive();
					update(false, false);
				}
			};
		// Every tab gets the same cleanup listener, because the factory ignores its argument and
		// returns the one instance.
		addTabCloseListenerFactory((DisposeListenerFactory) tab -> cleanup);
		// The factory pairs the event type 35 with a TabMenuListener for the folder;
		// addEventListenerFactory registers that listener for that type.
		addEventListenerFactory(tabFolder -> new Pair(35, new TabMenuListener(this, tabFolder)));
		
		addPaintListenerFactory(tabFolder -> (PaintListener) ev -> TabPainter.paint((TabFolder) tabFolder, ev));
		addFolderListenerFactory(tabFolder -> { return new TabFolderAdapter();});
		addShellListenerFactory(tabFolder -> { return new ShellCloseListener(this, (TabFolder)tabFolder);});
		
		// Resizing a folder saves its owner's session, subject to the checks in refreshSession.
		addEventListenerFactory(tabFolder -> new Pair(SWT.Resize, (Listener) ev -> ((TabFolder) tabFolder).getOwner().refreshSession()));
		// Keeps the folders list in step with disposal, including folders disposed outside
		// removeTab.
		addDisposeListenerFactory(tabFolder -> new DisposeListener() { @Override public void widgetDisposed(DisposeEvent e) { removeFolder((TabFolder) tabFolder); }});
		
		// Registered last, so a manager is findable by shell only once its listeners are in place.
		managersByShell.put(rootComposite.getShell(), this);

	}
	
	/** Called whenever the tabs of this manager have changed */
	public void refreshState() {
		updateShowClose();
	}

	/**
	 * Does nothing for a manager built without a restore screen. On platforms other than Mac,
	 * redraw is off during the deep layout and is turned back on later through
	 * DisplayDpi.runLater, so the swap is painted once afterwards.
	 */
	protected void showMainContent() {
		if (stackComposite != null) {
			restoreTimer.cancel();
			stackLayout.topControl = rootComposite;
			if (! Platform.isMac())
				stackComposite.setRedraw(false);
			stackComposite.layout(true, true);
			if (! Platform.isMac())
				DisplayDpi.runLater(stackComposite, (Runnable) () -> stackComposite.setRedraw(true));
		}
	}

	/**
	 * Builds one row with three columns: a progress bar ranging from 0 to 100 with a width hint of
	 * 150, the "Restoring tabs" label, and a toolbar with a cancel item wired to
	 * FolderSelectionListener.
	 */
	private Composite createRestoreComposite(Composite host) {
		Composite restoreComposite = new Composite(host, SWT.NONE);
		restoreComposite.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
		restoreComposite.setLayout(GridLayoutBuilder.builder().columns(1).build());

		Composite restoreBar = new Composite(restoreComposite, SWT.NONE);
		restoreBar.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, 1024).span(1, 1).grab(true, true).build());
		restoreBar.setLayout(GridLayoutBuilder.builder().columns(3).equalWidth(false).spacing(8, 0).margins(0, 0).extendedMargins(0, 0, 0, 0).build());

		restoreProgress = new ProgressBar(restoreBar, SWT.HORIZONTAL);
		restoreProgress.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, 0x01000000).hint(150, -1).span(1, 1).grab(false, false).build());
		restoreProgress.setVisible(true);
		restoreProgress.setMinimum(0);
		restoreProgress.setMaximum(100);

		restoreLabel = new Label(restoreBar, SWT.NONE);
		restoreLabel.setLayoutData(GridDataBuilder.builder().align(16384, 0x01000000).span(1, 1).grab(false, false).build());
		restoreLabel.setText("Restoring tabs ...");

		ToolBar bar = new ToolBar(restoreBar, SWT.FLAT | SWT.LEFT);
		ToolItem item = new ToolItem(bar, SWT.NONE);
		item.setToolTipText("Abort Session Restore");
		item.setImage(ColorPalette.getImage(IconKey.Cancel));
		item.addSelectionListener(new FolderSelectionListener(this));

		return restoreComposite;
	}

	/**
	 * Only raises the flag. Tabs not yet added are skipped by restoreFolder, and scheduled content
	 * is replaced by the aborted marker in restoreTab.
	 */
	protected void abortRestore() {
		sessionAborted = true;
	}

	/**
	 * Notifies the currently active content and refreshes the session
	 */
	protected void updateActive() {
		TabContent currentItem = getActiveContent();
		if (currentItem instanceof CheckableItem)
			((CheckableItem)currentItem).activate();
		if (currentItem instanceof Refreshable)
			((Refreshable)currentItem).refresh();
		refreshSession();
	}

	protected Shell getMainShell() {
		return getHostShell();
	}

	/**
	 * Returns null once the root composite is disposed; saveWindowState checks for that,
	 * restoreWindowState does not.
	 */
	protected Shell getHostShell() {
		return getShell();
	}

	/**
	 * After tabs closed or moved: drops the folders and sashes left empty, then lets the Quickstart tab follow.
	 */
	public void update(boolean doRefresh, boolean isForcedRestore) {
		if (isDisposed())
			return;
		rootComposite.getDisplay().asyncExec(() -> {
			if (isDisposed())
				return;
			removeTab(activeTab != null && activeTab.isDisposed() ? activeTab : null);
			refreshQuickstart(doRefresh, isForcedRestore);
		});
	}

	/**
	 * The base implementations of these hooks do nothing or return a fixed false or null;
	 * subclasses override them.
	 */
	public void refreshQuickstart(boolean preserveLocation, boolean isStateRestorationEvent) {
	}

	public void updateShowClose() {
	}

	protected boolean isQuickstartMissing() {
		return false;
	}

	protected TabFolder getTabFolder() {
		return null;
	}

	public boolean isPrimary() {
		return false;
	}

	public boolean isDropAllowed() {
		return false;
	}

	protected void onDispose() {
	}

	/**
	 * A folder of this dock got the focus: its focused tab becomes the active one and this dock the current one.
	 */
	public void onTabFolderActivated(TabFolder tabFolder) {
		tabFolder.focusTab();
		if (MainWindow.getInstance() != null)
			MainWindow.getInstance().setCurrentManager(this);
	}

	/**
	 * Uses getActiveFolder's order of choice: the focused folder, then the active tab's folder,
	 * then the first live folder.
	 */
	void onFocusGained() {
		TabFolder folder = getActiveFolder();
		if (folder != null)
			onTabFolderActivated(folder);
	}

	/**
	 * Finishes a newly built dock: like restored folders, its folders in a window without a menu bar get the folder
	 * callback.
	 */
	protected void initialize() {
		for (TabFolder folder : folders)
			if (folder.getShell().getMenuBar() == null)
				folderCreated.accept(folder);
		refreshState();
	}


	/* --------------------------------------------------------------
	 * 
	 * Folder Management
	 */

	protected TabFolder getPrimaryFolder() {
		return null;
	}

	/**
	 * Creates a new folder in the root sash on every call; it does not look up an existing one.
	 */
	protected TabFolder getRootFolder() {
		return createFolderFor(rootSash);
	}

	/**
	 * The weights are computed from the sash before the folder is added and set again after, so
	 * existing children keep the sizes they had instead of whatever adding a child would give
	 * them.
	 */
	private TabFolder createFolderFor(WeightSource sash) {
		int[] oldWeights = TabPainter.computeWidths(sash);
		TabFolder tabFolder = createFolder(sash);
		sash.setWeights(oldWeights);
		return tabFolder;
	}


	/* --------------------------------------------------------------
	 * 
	 * Item Management
	 */

	/**
	 * Adds a new tab at position index. 
	 * Adds at the end if index is negative.
	 */
	public DockTabItem addTab(TabFolder folder, int position,
			boolean canBeRenamed) {
		if (! folders.contains(folder))
				throw new IllegalArgumentException("Parent CTabFolder does not belong here");
		if (position < 0)
			position = folder.getItemCount();
		logState();

		DockTabItem item = new DockTabItem(folder, position, canBeRenamed);

		attachTabCallbacks(item);
		refreshState();
		item.addDisposeListener(e -> refreshState());
		return item;
	}

	/**
	 * All four variants append at the end; the one-argument form makes the tab renameable.
	 */
	public DockTabItem addNewTab(TabFolder folder) { return addTab(folder, -1, true); }
	public DockTabItem addNewTab(TabFolder folder, boolean renameable) { return addTab(folder, -1, renameable); }
	public DockTabItem createTab(TabFolder folder, boolean renameable) { return addNewTab(folder, renameable); }
	public DockTabItem createTabItem(TabFolder folder, boolean renameable) { return addNewTab(folder, renameable); }

	/* ----------------------------------------------------
	 * 
	 * Split Operations
	 */

	/**
	 * removes a Tab and the respective composite for it
	 * and cleans up the sashes of things got empty
	 */
	protected void removeTab(DockTabItem item) {

		if (activeTab == item) activeTab = null;

		// The size check is evaluated on each pass, and a lone folder is never disposed even when
		// empty. Folders that are being dragged are kept as well.
		for (int i = 0; i < folders.size() && folders.size() >= 2; i++) {
			TabFolder f = folders.get(i);
			if (! f.isDragging() && ! f.isDisposed() && f.getItemCount() < 1)
				f.dispose();
		}
		folders.removeIf(Widget::isDisposed);
		
		// Repeats until a whole pass removes no sash, because collapsing one sash can leave its
		// parent empty or with a single child.
		int c = -1;
		while (c != sashes.size()) {
			c = sashes.size();
	
			// allMatch is true for an empty array, so a sash with no children at all counts as
			// empty and goes to ShellDisposer too.
			sashes.stream()
			   .filter(s -> ! s.isDisposed())
			   .filter(s -> Arrays.asList(s.getChildren()).stream().allMatch(Widget::isDisposed))
			   .forEach(new ShellDisposer(this));
	
			// a sash holding only another sash is replaced by that child
			sashes.stream().filter(s -> ! s.isDisposed())
			      .filter(s -> s.getParent() != rootComposite)
			      .filter(s -> s.getChildren().length == 1)
			      .filter(s -> s.getChildren()[0] instanceof WeightSource)
			      .forEach(s -> {
					// Example: sash A holds only sash B. B is moved into A's parent at A's place
					// and A is disposed. The parent's weights are read before the move and set
					// again after it, because reparenting changes the parent's children.
					Composite oldParent = s.getParent();
					int[] oldWeights = null;
					if (oldParent instanceof WeightSource) 
						oldWeights = ((WeightSource)oldParent).getWeights();
					WeightSource child = (WeightSource) s.getChildren()[0];
					child.setParent(oldParent);
					child.moveBelow(s);
					s.dispose();
					if (oldWeights != null)
						((WeightSource)oldParent).setWeights(oldWeights);
				});
			sashes.removeIf(Widget::isDisposed);
		}

		// The remaining sashes are laid out only after all structural changes are done.
		sashes.forEach(WeightSource::layout);
		logState();
		refreshSession();
	}

	/**
	 * Goes through the managers in map order, activating each live shell before ConnectionOpener
	 * checks its tabs, and stops at the first failing check. With no managers it returns true.
	 */
	public static boolean allShellsValid() {
		for (DockManager m : managersByShell.values()) {
			if (! DisplayDpi.isDisposed(m.getShell())) {
				m.getShell().setActive();
			}
			if (! ConnectionOpener.check(m.getAllTabs())) 
				return false;
		}

		return true;
	}

	/* -------------------------------------------------
	 * 
	 * Move and Split Tabs
	 */


	private boolean isMoveAllowed(TabFolder targetFolder, int targetPosition) {
		TabFolder primaryFolder = targetFolder.getOwner().getPrimaryFolder();
		if (primaryFolder != null) {
			if (targetFolder == primaryFolder
			 && targetPosition == 0) return false;
		}
		return true;
	}

	/**
	 * update runs asynchronously, so the old folder is pruned after the target is raised and its
	 * owner has saved its session. Both this manager and the target's owner refresh their state
	 * because a tab left one and joined the other.
	 */
	public void moveTab(DockTabItem tab, TabFolder target, int targetPosition) {
		if (! isMoveAllowed(target, targetPosition)) return;

		tab.transferTo(target, targetPosition);
		update(false, false);

		DisplayDpi.bringToFront(target.getShell());

		MainWindow.getInstance().setCurrentManager(target.getOwner());
		target.getOwner().refreshSession();
		target.getOwner().refreshState();
		refreshState();
	}

	/**
	 * The bounds describe the client area, and computeTrim turns them into outer shell bounds.
	 * With null bounds the shell keeps its default size.
	 */
	protected Shell createDetachedShell(Rectangle bounds) {
		Shell shell = new Shell(rootSash.getDisplay(), SWT.SHELL_TRIM);
		shell.setImages(Window.getDefaultImages());
		shell.setText(rootSash.getShell().getText());
		shell.setLayout(new GridLayout());
		if (bounds != null)
			shell.setBounds(shell.computeTrim(bounds.x, bounds.y, bounds.width, bounds.height ));
		return shell;
	}

	/**
	 * The new shell starts where the tab's content appears on screen. Given a drop position, it is
	 * centered on that point using the tab item's size: for position (500,300) and a 120x24 item
	 * it starts at (440,288), while width and height stay those of the content.
	 */
	public void detachTab(DockTabItem tab, Point position) {
		Display display = rootSash.getDisplay();
		TabContent control = tab.getTabControl();
		Rectangle offset = display.map(tab.getTabFolder(), null, control.getBounds());
		if (position != null) {
			Rectangle itemBounds = tab.getBounds();
			offset.x = position.x - itemBounds.width / 2;
			offset.y = position.y - itemBounds.height / 2;
		}
		
		// The focus is recorded before the move and restored only if that control survived and now
		// sits in the new shell.
		Control fc = display.getFocusControl();
		Shell floater = createDetachedShell(offset);
		TabFolder folder = new UndockedTabFolder(floater, folderCreated).getActiveFolder();

		tab.transferToFolder(folder);
		folderCreated.accept(folder);
		floater.open();
		update(false, false);

		DisplayDpi.bringToFront(floater);
		if (getActiveFolder() != null)
			MainWindow.getInstance().setCurrentManager(getActiveFolder().getOwner());
		if (fc != null && ! fc.isDisposed() && fc.getShell() == floater) fc.setFocus();
		// The session is saved here only when the tab was not detached at a drop position.
		if (position == null)
			refreshSession();
		refreshState();
	}


	/**
	 * Every tab is collected first and disposed after, so the loop over folders has finished
	 * before any tab's dispose listeners run.
	 */
	protected void disposeAllTabs() {
		List<DockTabItem> tmp = new ArrayList<>();

		for (TabFolder folder: folders) {
			if (folder.isDisposed()) continue;
			Collections.addAll(tmp, folder.getDTabs());
		}

		for (DockTabItem item: tmp)
			item.dispose();
	}

	/**
	 * Splitting along the sash's orientation puts a new folder right after the old one. Splitting
	 * across it first wraps the old folder in a new sash of the requested direction. The parent's
	 * weights are restored because that nested sash takes the folder's slot. Either way the tab is
	 * then moved into the new folder.
	 */
	public void splitTab(DockTabItem tab, int direction) {
		TabFolder folder = tab.getTabFolder();

		// Only folders whose parent is a WeightSource can be split; any other parent is logged and
		// the split does nothing.
		Composite tmp = folder.getParent();
		WeightSource sash = null;
		if (tmp instanceof WeightSource)
			sash = (WeightSource) tmp;
		else {
			Logger.error("Unexpected: folder of tabToSplit is not in a DpiSashForm");
			return;
		}

		TabFolder newFolder = null;	
		if (direction == sash.getOrientation()) {
			newFolder = createFolderFor(sash);
			newFolder.moveBelow(folder);
		} else {
			int[] oldWeights = sash.getWeights();
			WeightSource parentSash = sash;
			// The new sash is placed just above the folder and the folder is then reparented into
			// it, so the sash takes over the folder's position among its siblings.
			sash = createSash(parentSash, direction);
			sash.moveAbove(folder);
			folder.setParent(sash);
			newFolder = createFolderFor(sash);
			parentSash.setWeights(oldWeights);
		}
		if (newFolder != null) {
			tab.transferToFolder(newFolder);
			refreshState();
		} else Logger.error("Something went wrong...");
		
		refreshSession();
	}

	/* ----------------------------------------------------
	 * 
	 * Debugging and Diagnosis
	 */

	public void logState() {
		// the report is currently switched off
		if (ENABLED || Logger.getLevel().compareTo(Level.DEBUG) < 0) return;
		// Lists each sash with its children and each folder with its tab texts, marking disposed
		// tabs.
		StringBuilder report = new StringBuilder();
		report.append("Report for " + this.getClass()+ "." + this.hashCode() + "\n");
		report.append("Sashes:\n");
		sashes.forEach(dpiSashForm -> {
			report.append("\t in " + dpiSashForm + " --> " + Arrays.asList(dpiSashForm.getChildren()) + "\n");
		});
		report.append("Folders:\n");
		folders.forEach(cTabFolder -> {
			report.append("\t in " + cTabFolder + " --> " + Arrays.asList(cTabFolder.getDTabs()).stream()
					.map(tab -> tab.isDisposed() ? "*disposed" : tab.getText()).collect(Collectors.toList()) + "\n");
		});
		Logger.debug(report);
	}

	/**
	 * Sets the given tab as currently active tab.
	 * @param item
	 */
	void setActiveTab(DockTabItem item) {
		this.activeTab = item;
	}

	/** 
	 * Returns the current active folder.
	 * This is the folder containing the widget that has focus.
	 * If there is none, it is the folder in which the most recent interaction took place.
	 * If there are no interactions so far, return the first folder.
	 * 
	 * Returns null if there is no folder at all (that should not happen).
	 */
	public TabFolder getActiveFolder() {
		if (isDisposed()) return null;
		Display display = Display.getCurrent();
		Control target = display.getFocusControl();
		// Walks up from the focused control; a focused folder that belongs to another manager does
		// not count and the walk continues to its ancestors.
		while (null != target) {
			if (target instanceof TabFolder) {
				TabFolder folder = (TabFolder) target;
				if (folders.contains(folder)) {
					return folder;
				}
			}
			target = target.getParent();
		}
		if (null != activeTab && ! activeTab.isDisposed() && ! activeTab.getTabFolder().isDisposed())
			return activeTab.getTabFolder();

		for (TabFolder folder: folders) {
			if (folder.isDisposed()) continue;
			return folder;
		}
		return null;
	}

	/**
	 * Returns null when there is no active content, since isInstance is false for null.
	 */
	public Object getContentOfType(Class objectType) {
		TabContent currentItem = getActiveContent();
		if (objectType.isInstance(currentItem))
			return currentItem;
		return null;
	}
	
	/**
	 * Disposed folders are skipped, so their items are not counted.
	 */
	public int countItems() {
		int count = 0;
		for (TabFolder folder : folders) {
			if ( DisplayDpi.isDisposed(folder) )
				continue;
			count += folder.getItemCount();
		}
		return count;
	}

	/**
	 * This is the selected tab of getActiveFolder's folder, which can differ from the activeTab
	 * field.
	 */
	public DockTabItem getActiveTab() {
		TabFolder focusedFolder = getActiveFolder();
		return focusedFolder == null ? null : focusedFolder.getSelectedDTab();
	}

	public TabContent getActiveContent() {
		DockTabItem focusedTab = getActiveTab();
		if (focusedTab == null || focusedTab.isDisposed()) return null;
		return focusedTab.getTabControl();
	}

	/**
	 * Compares contents by identity and skips disposed folders and tabs.
	 */
	public DockTabItem findTab(TabContent c) {
		for (TabFolder folder : folders) {
			if (folder.isDisposed()) continue;

			for (DockTabItem tab : folder.getDTabs()) {
				if (tab.isDisposed()) continue;
				if (tab.getTabControl() == c)
					return tab;
			}
		}
		return null;
	}

	/**
	 * Collects the tabs of each listed folder in list order.
	 */
	public DockTabItem[] getAllTabs() {
		List<DockTabItem> allItems = new ArrayList<>();
		folders.forEach(f -> allItems.addAll(Arrays.asList(f.getDTabs())));
		return allItems.toArray(new DockTabItem[allItems.size()]);
	}

	public void selectTab(DockTabItem item) {
		item.getTabFolder().setSelection(item);
		updateActive();
	}

	public void select(DockTabItem item) {
		selectTab(item);
	}

	public DockTabItem getTabItem() {
		return getActiveTab();
	}

	/**
	 * Does nothing when no tab of this manager holds the content.
	 */
	public void selectContent(TabContent content) {
		DockTabItem tab = findTab(content);
		if (tab != null) selectTab(tab);
	}

	/**
	 * Each add...Factory method follows the same pattern: the factory is stored for folders
	 * created later and is also called right away for every listed folder, so each folder gets a
	 * listener made for it.
	 */
	public void addSelectionListenerFactory(TabPredicate selectionListenerFactory) {

		selectionListeners.add(selectionListenerFactory);
		folders.forEach(f -> f.addSelectionListener(selectionListenerFactory.apply(f)));
	}



	public void addFocusListenerFactory(TabHandler focusListenerFactory) {

		focusListeners.add(focusListenerFactory);
		folders.forEach(f -> f.addFocusListener(focusListenerFactory.apply(f)));
	}



	public void addMouseListenerFactory(TabProcessor mouseListenerFactory) {

		mouseListeners.add(mouseListenerFactory);
		folders.forEach(f -> f.addMouseListener(mouseListenerFactory.apply(f)));
	}

	/**
	 * The factory returns a pair of an SWT event type and the listener to register for it.
	 */
	public void addEventListenerFactory(TabUtils listenerFactory) {

		eventListeners.add(listenerFactory);
		folders.forEach(f -> {
		 	Pair<Integer, Listener> p = listenerFactory.apply(f);
		 	f.addListener(p.getFirst(), p.getSecond());
		});
	}

	public void addPaintListenerFactory(TabFactory paintListenerFactory) {

		paintListeners.add(paintListenerFactory);
		folders.forEach(f -> f.addPaintListener(paintListenerFactory.apply(f)));
	}

	public void addFolderListenerFactory(TabTransform cTabFolder2ListenerFactory) {

		tabFolderListeners.add(cTabFolder2ListenerFactory);
		folders.forEach(f -> f.addCTabFolder2Listener(cTabFolder2ListenerFactory.apply(f)));
	}

	/**
	 * The listener goes on the folder's shell, so a shell holding several folders gets one
	 * listener per folder.
	 */
	public void addShellListenerFactory(TabCallback shellListenerFactory) {

		shellListeners.add(shellListenerFactory);
		folders.forEach(f -> f.getShell().addShellListener(shellListenerFactory.apply(f)));
	}

	private void addDisposeListenerFactory(TabConverter disposeListenerFactory) {

		disposeListeners.add(disposeListenerFactory);
		folders.forEach(f -> f.addDisposeListener(disposeListenerFactory.apply(f)));
	}


	/**
	 * Each list holds the factories of one kind in registration order; applyFolderListeners casts
	 * them back to that kind.
	 */
	private List selectionListeners = new ArrayList<>();
	private List focusListeners = new ArrayList<>();
	private List mouseListeners = new ArrayList<>();
	private List eventListeners = new ArrayList<>();
	private List paintListeners = new ArrayList<>();
	private List tabFolderListeners = new ArrayList<>();
	private List shellListeners = new ArrayList<>();
	private List disposeListeners = new ArrayList<>();
	private List tabAddedListeners = new ArrayList<>();
	private List tabCloseListeners = new ArrayList<>();

	/**
	 * Called by registerFolder for each folder created here. Kinds are applied in a fixed order,
	 * and within a kind the factories run in registration order.
	 */
	private void applyFolderListeners(TabFolder folder) {

		selectionListeners.forEach(f -> folder.addSelectionListener((SelectionListener)((TabPredicate)f).apply(folder)));
		focusListeners.forEach(f -> folder.addFocusListener((FocusListener)((TabHandler)f).apply(folder)));
		mouseListeners.forEach(f -> folder.addMouseListener((MouseListener)((TabProcessor)f).apply(folder)));
		eventListeners.forEach(f -> { Pair<Integer, Listener> p = ((TabUtils)f).apply(folder); folder.addListener(p.getFirst(), p.getSecond()); });
		paintListeners.forEach(f -> folder.addPaintListener((PaintListener) ((TabFactory)f).apply(folder)));
		tabFolderListeners.forEach(f -> folder.addCTabFolder2Listener((CTabFolder2Listener)((TabTransform)f).apply(folder)));
		shellListeners.forEach(f -> folder.getShell().addShellListener((ShellListener) ((TabCallback)f).apply(folder)));
		disposeListeners.forEach(f -> folder.addDisposeListener((DisposeListener)((TabConverter)f).apply(folder)));
	}

	/**
	 * Applied only to tabs added after registration, through attachTabCallbacks; unlike the folder
	 * factories, existing tabs are not given it.
	 */
	public void addTabAddedListenerFactory(ListenerFactory tabAddedListenerFactory) {

		tabAddedListeners.add(tabAddedListenerFactory);
	}



	private void addTabCloseListenerFactory(DisposeListenerFactory tabCloseListenerFactory) {

		tabCloseListeners.add(tabCloseListenerFactory);
	}

	/**
	 * Called by addTab for each new tab, giving it every tab-added factory and every close
	 * callback registered so far.
	 */
	private void attachTabCallbacks(DockTabItem item) {
		tabAddedListeners.forEach((Consumer<ListenerFactory>) item::addListenerFactory);
		tabCloseListeners.forEach((Consumer<DisposeListenerFactory>) item::addDisposeCallback);
	}

	public boolean isDisposed() {
		return rootComposite.isDisposed();
	}

	/**
	 * Returns null instead of failing once the root composite is disposed.
	 */
	public Shell getShell() {
		if (DisplayDpi.isDisposed(rootComposite))
			return null;
		return rootComposite.getShell();
	}

	public TabDragHandler getListenerRegistry() {
		return listenerRegistry;
	}


	/**
	 * Returns a new list, so callers can iterate it while managers register or unregister.
	 * Managers stay listed until unregister, even after disposal.
	 */
	public static Collection getAllManagers() {
		return new ArrayList(managersByShell.values());
	}

	/**
	 * Skips null entries and disposed managers, and returns the tabs of each remaining manager in
	 * turn.
	 */
	public static List getAllOpenTabs() {
		return getAllManagers().stream()
			.filter(Objects::nonNull)
			.filter(TypeFilter.not(p -> ((DockManager)p).isDisposed()))
			.flatMap(p -> Arrays.stream(((DockManager) p).getAllTabs()))
			.toList();
	}
	/**
	 * Returns null for a shell that has no registered manager.
	 */
	public static DockManager findManager(Shell shell) {
		return managersByShell.get(shell);
	}

	public static DockManager forShell(Shell shell) {
		return findManager(shell);
	}
	
	public static void redrawAll() {	
		for (DockManager mgr: managersByShell.values())
			mgr.redraw();
	}

	public static void unregister(Shell shell) {
		managersByShell.remove(shell);
	}

	/**
	 * An error disposing one shell is logged and the loop moves on to the next. Any other
	 * exception ends the loop and is logged at debug level.
	 */
	public static void disposeAllShells() {
		try {
			for (DockManager tabManager : managersByShell.values()) {
				if (tabManager != null) {
					Shell shell = tabManager.getShell();
					if (! DisplayDpi.isDisposed(shell)) {
						try {
							shell.dispose();
						} catch (Exception e) {
							Logger.debug("Couldn't dispose shell: ", e);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.debug("Failed to dispose all shells: ", e);
		}
	}

	/* ----------------------------------------------------------------
	 * 
	 * Widget Creation
	 */

	protected WeightSource createSash(Composite parent, int direction) {
		WeightSource sash = new NumberedSash(parent, direction); 
		registerSash(sash);
		return sash;
	}

	private void registerSash(WeightSource sash) {
		sashes.add(sash);
	}

	/**
	 * The folder is listed and receives every stored listener factory before it is returned.
	 */
	private TabFolder createFolder(WeightSource parentSash) {
		TabFolder folder = new TabFolder(this, parentSash); 
		registerFolder(folder);
		return folder;
	}

	private void registerFolder(TabFolder folder) {
		addFolder(folder);
		applyFolderListeners(folder);
	}

	public void redraw() {
		if (DisplayDpi.isDisposed(rootComposite))
			return;
		rootComposite.redraw(); 
		folders.forEach(TabFolder::redraw);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	List<TabFolder> getFolders() { return folders; }
	/**
	 * Only lists the folder; listener factories are applied through registerFolder, not here.
	 */
	public void addFolder(TabFolder folder) { 
		folders.add(folder); 
	}
	/**
	 * Removes the given folder and refreshes the session
	 * @param tabFolder
	 */
	public void removeFolder(TabFolder tabFolder) {
		folders.remove(tabFolder); 
		this.refreshSession();
	}

	protected Composite getMainComposite() {
		return rootComposite;
	}

	/**
	 * Returns the outermost composite this manager placed in the host: the stack while it exists,
	 * otherwise the root composite.
	 */
	protected Composite getContentComposite() {
		if (DisplayDpi.isDisposed(stackComposite))
			return rootComposite;
		return stackComposite;
	}

	protected boolean canSplit() { return false; }

	/**
	 * True while the restore screen shows: the session is not saved before all restored tabs have their content.
	 */
	public boolean isSessionLocked() {
		// Always false for a manager built without a restore screen.
		return stackComposite != null && stackLayout.topControl != rootComposite;
	}

	/**
	 * Saves the sashes and folders with their tabs; each tab's own state goes to the session under its id.
	 */
	protected void captureTabs(SettingsMap state) {
		saveLayout(state);
	}

	/**
	 * Saves the window, the detached windows, and drops the saved states of tabs closed since the last save.
	 */
	protected void captureFolders(SettingsMap state) {
		// Only a WindowState carries the window bounds.
		if (state instanceof WindowState)
			saveWindowState((WindowState) state);
		// Each live undocked window's state is saved as a map under "undocked"; restoreTabs reads
		// that list back.
		List undocked = new ArrayList();
		for (Object manager : getAllManagers()) {
			if (manager instanceof UndockedTabFolder && ! ((DockManager) manager).isDisposed())
				undocked.add(((UndockedTabFolder) manager).captureState().toMap());
		}
		state.put("undocked", undocked);
		// Ids come from open tabs in all managers. Ids saved last time but not open now have their
		// config sections set to null. Example: saved {a,b,c}, now open {a,c,d}, so b is cleared
		// and the saved set becomes {a,c,d}. On the first call nothing is cleared.
		Set<String> ids = new HashSet<>();
		for (Object tab : getAllOpenTabs()) {
			TabContent content = ((DockTabItem) tab).getTabControl();
			if (content != null)
				ids.add(content.getSessionId());
		}
		savedTabIds.stream().filter(id -> ! ids.contains(id)).forEach(id -> ConfigStore.getInstance().putSection(id, null));
		savedTabIds = ids;
	}

	/**
	 * Rebuilds the sashes, folders and tabs, and the detached windows, from the saved state.
	 */
	protected void restoreTabs(SettingsMap state) {
		// Anything other than a list under "undocked" is ignored. Each saved entry gets a new
		// shell with default bounds and an UndockedTabFolder rebuilt from it.
		restoreLayout(state);
		Object undocked = state.get("undocked");
		if (undocked instanceof List) {
			for (Object saved : (List) undocked) {
				Shell shell = createDetachedShell(null);
				new UndockedTabFolder(shell, folderCreated, new TabSnapshot((Map) saved));
				shell.open();
			}
		}
	}

	/**
	 * Puts the window where it was, and shows the tabs once all of them are restored.
	 */
	protected void loadState(SettingsMap state) {
		// showMainContent runs only once the SessionRestorer's pending updates are done, so the
		// progress screen stays until then.
		if (state instanceof WindowState)
			restoreWindowState((WindowState) state);
		((SessionRestorer) this).runAfterUpdate(this::showMainContent);
	}

	/**
	 * Saves the outer bounds together with the full-screen and maximized flags under six keys,
	 * which restoreWindowState reads back.
	 */
	protected void saveWindowState(WindowState state) {
		Shell activeShell = getMainShell();
		if (DisplayDpi.isDisposed(activeShell)) return;

		Rectangle bounds = activeShell.getBounds();
		{
			ValueMap propertiesManager = state.getProperties();
			propertiesManager.put("window.bounds.x", bounds.x);
			propertiesManager.put("window.bounds.y", bounds.y);
			propertiesManager.put("window.bounds.width", bounds.width);
			propertiesManager.put("window.bounds.height", bounds.height);
			propertiesManager.put("window.fullScreen", activeShell.getFullScreen());
			propertiesManager.put("window.maximized", activeShell.getMaximized());
			;
		}
	}
	/**
	 * An empty map leaves the shell as it is. Otherwise all six keys must be present, because each
	 * value is unboxed by a cast. The location is always set; maximized wins over full screen, and
	 * the saved size is used only when neither applies.
	 */
	protected void restoreWindowState(WindowState state) {
		ValueMap propertiesManager = state.getProperties();
		if (propertiesManager.isEmpty())
			return;

		int x = (int) propertiesManager.get("window.bounds.x");
		int y = (int) propertiesManager.get("window.bounds.y");
		int width = (int) propertiesManager.get("window.bounds.width");
		int height = (int) propertiesManager.get("window.bounds.height");
		boolean full = (boolean) propertiesManager.get("window.fullScreen");
		boolean maximized = (boolean) propertiesManager.get("window.maximized");

		Shell shell = getMainShell();
		shell.setLocation(x, y);
		if (maximized)
			shell.setMaximized(true);
		else if (full)
			shell.setFullScreen(true);
		else
			shell.setSize(width, height);
		shell.requestLayout();
	}

	/**
	 * The tree is stored under "form", the key restoreLayout reads back.
	 */
	protected void saveLayout(SettingsMap result) {
		if (! DisplayDpi.isDisposed(rootSash))
			result.put("form", sashToMap(rootSash, result));
	}

	protected void restoreLayout(SettingsMap state) {
		if (! DisplayDpi.isDisposed(rootSash))
			sashFromMap(rootSash, new ValueMap((Map) state.get("form")) );
	}

	/**
	 * Produces {orientation, children, weights}. Each child is a map with type "form" and a nested
	 * sash map, or type "folder" and a folder map.
	 */
	private Map sashToMap(WeightSource sash, SettingsMap state) {
		ValueMap result = new ValueMap();
		final Control[] children = sash.getChildren();
		final int[] weights = sash.getWeights();
		List childList = new ArrayList();
		List childWeights = new ArrayList();
		// n advances only for kept children, so the n-th kept child gets the n-th weight. With
		// children [folderA, other, sashB] and weights [60,40], folderA gets 60 and sashB gets 40.
		for (int i=0, n=0; i<children.length; i++) {
			Control child = children[i];
			if (child instanceof WeightSource) {
				ValueMap childMap = new ValueMap();
				childMap.put("type", "form");
				childMap.put("form", sashToMap((WeightSource)child, state));
				childList.add(childMap.toMap());
			} else if (child instanceof TabFolder) {
				ValueMap childMap = new ValueMap();
				childMap.put("type", "folder");
				childMap.put("folder", folderToMap((TabFolder)child, state));
				childList.add(childMap.toMap());
			} else
				continue;
			childWeights.add(weights[n++]);
		}
		// Any orientation with the VERTICAL bit set is saved as "vertical"; everything else is
		// saved as "horizontal".
		result.put("orientation", ((sash.getOrientation() & SWT.VERTICAL) == 0) ?  "horizontal" : "vertical");
		result.put("children", childList);
		result.put("weights", childWeights);
		return result.toMap();
	}

	/**
	 * Works in two passes. First every child is created, nested sashes with a horizontal
	 * orientation that their own call corrects. Then the weights are set once all children exist,
	 * and only after that is each child registered and filled recursively.
	 */
	private void sashFromMap(WeightSource sash, ValueMap params) {
		sash.setOrientation("vertical".equals(params.get("orientation"))
				? SWT.VERTICAL
				: SWT.HORIZONTAL);
				
		List childParams = (List) params.get("children");
		List children = new ArrayList();
		for (Object o : childParams) {
			ValueMap childParams2 = new ValueMap((Map) o);
			String type = (String) childParams2.get("type");
			// Entries with any other type create no child.
			if ("form".equals(type)) {
				ValueMap data = new ValueMap((Map)childParams2.get("form"));
				Control child = new NumberedSash(sash, SWT.HORIZONTAL);
				children.add(Pair.create(child, data));
			}
			else if ("folder".equals(type)) {
				ValueMap data = new ValueMap((Map)childParams2.get("folder"));
				Control child = new TabFolder(this, sash);
				children.add(Pair.create(child, data));
			}
		}
		List weightList = (List) params.get("weights");
		int[] childWeights = new int[weightList.size()];
		for (int i=0; i<weightList.size(); i++)
			childWeights[i] = (Integer) weightList.get(i);
		sash.setWeights(childWeights);
		for (Object o: children) {
			Pair e = (Pair) o;
			Control child = (Control) e.getFirst();
			ValueMap data = (ValueMap) e.getSecond();
			if (child instanceof WeightSource) {
				registerSash((WeightSource) child);
				sashFromMap((WeightSource) child, (ValueMap) data);
			} else if (child instanceof TabFolder) {
				// Registering applies the listener factories before the folder receives its tabs.
				registerFolder((TabFolder) child);
				restoreFolder((TabFolder) child, (ValueMap) data);
			}
		}
	}

	/**
	 * Only tabs that are live and have content are saved, each marked with whether it is the
	 * folder's selected tab.
	 */
	private Map folderToMap(TabFolder folder, SettingsMap state) {
		ValueMap result = new ValueMap();
		result.put("tabs", Arrays.asList(folder.getDTabs()).stream()
				.filter(tab -> hasContent(tab))
				.map(tab -> describeTab(tab, state, tab == folder.getSelectedDTab()))
				.collect(Collectors.toList()));
		return result.toMap();
	}

	private boolean hasContent(DockTabItem tab) {
		return ! DisplayDpi.isDisposed(tab) && tab.getTabControl() != null;
	}

	/**
	 * Besides the stored factories, each restored folder gets a TabSelectionHandler. After an
	 * abort, the remaining tabs of the folder are not created.
	 */
	private void restoreFolder(TabFolder folder, ValueMap state) {
		if (folder.getShell().getMenuBar() == null)
			folderCreated.accept(folder);
		folder.addSelectionListener(new TabSelectionHandler(this));			
		for (Object obj: (List) state.get("tabs")) {
			if (sessionAborted) {
				break;
			}
			restoreTabInFolder(folder, new ValueMap((Map) obj), true);
		}
		
	}
	
	/**
	 * The tab is appended to the folder, and the descriptor must hold a Boolean under
	 * "canBeRenamed".
	 */
	public void restoreTabInFolder(TabFolder folder, ValueMap tabDescr, boolean select) { 
			restoreTab( 
				addNewTab(folder, ((Boolean)tabDescr.get("canBeRenamed")).booleanValue()),
				tabDescr, 
				select
			);
	}

	/**
	 * Starts from the map the content's storeState returns and adds the tab's own fields to it.
	 * Style ranges are stored flat with an index suffix: two ranges give rangesLength 2 and the
	 * keys start0, length0, fontStyle0, start1, length1, fontStyle1.
	 */
	private Map describeTab(DockTabItem tab, SettingsMap state, boolean selected) { 
		Map descriptor = tab.getTabControl().storeState();
		
		StyleRange[] ranges = tab.getStyleRanges();
		int n = (ranges != null ? ranges.length : 0);
		descriptor.put("rangesLength", n );
		for (int i = 0; i < n; i++) {
			descriptor.put("start" + i, ranges[i].start);
			descriptor.put("length" + i, ranges[i].length);
			descriptor.put("fontStyle" + i, ranges[i].fontStyle);
		}

		descriptor.put("text", tab.getText());
		descriptor.put("canBeRenamed", tab.isRenamable());
		descriptor.put("showClose", tab.getShowClose());
		descriptor.put("selected", selected);
		
		// The color is stored as an int only when the tab has one; restoreTab reads it back only
		// if it is present.
		if (tab.getColor() != null)
		descriptor.put("color", DisplayDpi.rgbToInt(tab.getColor().getRGB()));
		return descriptor;
		
	}

	/**
	 * Unlike describeTab, this map carries the content's session id and no content state or style
	 * ranges.
	 */
	public Map tabSummary(DockTabItem tab, boolean selected) {
		Map descriptor = new HashMap();

		descriptor.put("id", tab.getTabControl().getSessionId());
		descriptor.put("text", tab.getText());
		descriptor.put("canBeRenamed", tab.isRenamable());
		descriptor.put("showClose", tab.getShowClose());
		descriptor.put("selected", selected);
		
		if (tab.getColor() != null)
		descriptor.put("color", DisplayDpi.rgbToInt(tab.getColor().getRGB()));
		return descriptor;

	}

	/**
	 * The label, close button, color and style ranges are set at once. Creating the content is
	 * queued through the SessionRestorer, so tabs show before their content exists.
	 */
	protected void restoreTab(DockTabItem tab, ValueMap tabDescr, boolean select) {
		TabFolder folder = tab.getTabFolder();

		tab.setText((String) tabDescr.get("text"));
		
		tab.setShowClose( (Boolean) tabDescr.get("showClose"));
		if (tabDescr.get("color") != null)
			tab.setColor(ThemeColors.getColor(DisplayDpi.intToRgb( (Integer) tabDescr.get("color"))));

		// A missing "rangesLength" means no ranges.
		StyleRange[] ranges = new StyleRange[tabDescr.get("rangesLength") != null ? (Integer) tabDescr.get("rangesLength"): 0];
		
		for (int i = 0; i < ranges.length; i++) {
			StyleRange rng = new StyleRange();
			rng.start = (Integer) tabDescr.get("start" + i);
			rng.length = (Integer) tabDescr.get("length" + i);
			rng.fontStyle = (Integer) tabDescr.get("fontStyle" + i);
			// Each range gets its own Font, which is disposed along with the main composite.
			rng.font = JFaceResources.getDefaultFontDescriptor().setStyle(rng.fontStyle).createFont(Display.getCurrent());
			getMainComposite().addDisposeListener(ev -> rng.font.dispose());
			ranges[i] = rng;
		}
		tab.setStyleRanges(ranges);

		((SessionRestorer) this).schedule(() -> {
					// restoreFolder always passes true for select, so after an abort every tab
					// still queued from it is marked as aborted and gets no content.
					if (sessionAborted && select) {
						tab.setRestoreAborted(true);
					} else {
						SettingsMap config = ConfigStore.getInstance().find((String)tabDescr.get("id"));						
						TabContext tabContext = new TabContext(
								"appWindow", MainWindow.getInstance(), 
								"parent", folder, 
								"tabItem", tab);
						// The context offers the main window, the folder and the tab under three
						// names. When no content can be built from the config, a Quickstart view
						// takes its place and the tab can be closed.
						TabContent control = (TabContent) SessionRestorer.create(TabContent.class,
								config, 
								tabContext);
						if (control == null) { // could not instantiate a TabContent from the settings.
							control = QuickstartView.create(folder, config, tabContext);
							tab.setShowClose(true);
						}
						
						// The id from the descriptor is kept, so the next save writes under the
						// same config section.
						control.setSessionId((String) tabDescr.get("id"));
						tab.setControl(control);
						if ( (Boolean) tabDescr.get("selected")) {
							folder.setSelection(tab);
							
							// The selection is set and a Selection event is fired by hand, so
							// folder listeners react to the restored selection as they would to a
							// click.
							Event evt = new Event();
							evt.item = tab;
							folder.notifyListeners(SWT.Selection, evt);
							MainWindow.getInstance().setCurrentManager(this);
						}
					}
				});
	}

	public void refreshSession() { 
		// The session is saved only once the main window exists and is ready, and no restore is running.
		if (MainWindow.getInstance() != null && (MainWindow.getInstance().isReady()) && ! isSessionLocked())
			 ((SessionRestorer) this).saveSession();
	}

	/**
	 * A tab whose content has not been created yet does not trigger a save.
	 */
	public void tabChanged(DockTabItem tab) {
		TabContent control = tab.getTabControl();
		if (control != null)
			refreshSession();
	}


}
