package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.AppEnvironment;
import app.utils.AppFeature;
import t3.eldanex.gui.dialogs.QueryPickerDialog;
import t3.eldanex.gui.store.BookmarkItem;
import t3.utils.tabfolder.support.DockManager;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tabfolder.support.TabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The Query Manager tab: the search row over the tree of saved queries and folders with its preview. One such tab
 * is open at a time.
 */
public class CustomColorListener extends Composite {

	/**
	 * Static, so one Query Manager tab exists across all folders; a disposed tab counts as closed.
	 */
	private static DockTabItem openTab;

	final BookmarkTreeView view;
	final BookmarkTreeView shareController;

	CustomColorListener(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.fillDefaults().create());
		Composite searchArea = new Composite(this, SWT.NONE);
		searchArea.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		searchArea.setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).margins(10, 8).create());
		Button newQueryButton = new Button(this, SWT.PUSH);
		newQueryButton.setText("New Query");
		newQueryButton.setLayoutData(GridDataBuilder.swtDefaults().indent(10, 0).create());
		newQueryButton.addSelectionListener(new NewQueryButtonListener(this));
		// Only the query callback acts, opening the chosen saved query in the tab of its kind; the
		// other three do nothing.
		view = new BookmarkTreeView(this, this, searchArea, node -> {
		}, flags -> {
		}, query -> {
			if (query instanceof BookmarkItem) {
				new QueryPickerDialog(getShell(), (BookmarkItem) query).open();
			}
		}, state -> {
		});
		shareController = view;
	}

	/**
	 * Shows the Query Manager in the given folder, selecting its tab when it is open already.
	 */
	public static void open(TabFolder folder) {
		// Without the saved-queries feature no tab is created or selected.
		if (!AppEnvironment.checkFeature(folder.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
			return;
		}
		DockManager dock = folder.getDock();
		// Built on first open, or again once the previous tab was closed and disposed.
		if (openTab == null || openTab.isDisposed()) {
			openTab = dock.createTab(folder, false);
			openTab.setShowClose(true);
			openTab.setText("Query Manager");
			openTab.setControl(new CustomColorListener(folder));
		}
		// Selects the tab whether it was just made or already open.
		dock.select(openTab);
	}
}
