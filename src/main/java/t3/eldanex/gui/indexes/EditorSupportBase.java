/*
 * Shows the indexes of one collection as a tree of IndexGroup nodes with IndexItem children,
 * loaded through IndexManager, with a row of buttons above and a status line below. refreshIndexes
 * reloads the model, and showModel puts indexManager.getGroups() into the viewer and writes the
 * index count to the status line. The selection is read in two ways: selectedIndex tracks only the
 * first selected IndexItem and drives drop and hide, while selectedItems collects every selected
 * index, opening up groups, and drives copy and export. Copied and exported JSON is an array of
 * index documents, and createIndexes sends such definitions back to the server in one command.
 */
package t3.eldanex.gui.indexes;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bson.BsonArray;
import org.bson.BsonValue;
import org.bson.Document;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.pmw.tinylog.Logger;

import eldanex.gui.MainWindow;
import t3.eldanex.gui.geo.ExportOptionsPage;
import t3.eldanex.gui.indexes.model.IndexGroup;
import t3.eldanex.gui.indexes.model.IndexItem;
import t3.utils.connman.ServerConnection;
import t3.utils.db.DatabaseRef;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.model.IndexLocation;
import t3.utils.tasks.base.BackgroundTask;
import t3.utils.tasks.base.TaskCallback;

/**
 * The index manager view: the indexes of one collection as a tree grouped by visibility, with
 * sort, copy, export, drop, hide/unhide and refresh.
 */
public class EditorSupportBase extends Composite {

	/** The window the view sits in and the database it works on. */
	public static class AppWindow {
		private final DatabaseRef database;

		AppWindow(ServerConnection connection) {
			this.database = new DatabaseRef(connection);
		}

		public DatabaseRef getCurrentDatabase() {
			return database;
		}
	}

	/** The status line below the tree: a text with an icon. */
	public class StatusBar {
		/**
		 * Writes to the enclosing view's statusLabel, so every StatusBar returned by getStatusBar
		 * shows on the same label; unlike setStatus it also sets the icon.
		 */
		public void setStatus(String text, StatusIcon icon) {
			statusLabel.setText(text);
			statusLabel.setImage(icon.getIcon());
		}
	}

	final AppWindow appWindow;
	final ServerConnection connection;
	final String serverName;
	final String databaseName;
	/**
	 * Holds the collection name given to the constructor; the index calls below pass it as the
	 * collection.
	 */
	final String userName;
	final IndexManager indexManager;
	final Composite container;
	final TreeViewer treeViewer;
	private final CLabel statusLabel;
	/**
	 * The first selected element when it is an IndexItem, else null; refreshIndexes resets it, and
	 * deleteSelected and hideSelected do nothing while it is null.
	 */
	IndexItem selectedIndex;

	/** Opens the index manager of a collection in its own window. */
	public static EditorSupportBase open(ServerConnection connection, String databaseName, String collectionName) {
		// Creates a top-level shell, sets its size to 800 by 450 once the view is built, and only
		// then opens it.
		Shell shell = new Shell(Display.getDefault());
		shell.setText("Indexes of " + databaseName + "." + collectionName);
		shell.setLayout(new FillLayout());
		EditorSupportBase view = new EditorSupportBase(shell, connection, databaseName, collectionName);
		shell.setSize(800, 450);
		shell.open();
		return view;
	}

	public EditorSupportBase(Composite parent, ServerConnection connection, String databaseName, String collectionName) {
		super(parent, SWT.NONE);
		this.appWindow = new AppWindow(connection);
		this.connection = connection;
		this.serverName = connection.getName();
		this.databaseName = databaseName;
		this.userName = collectionName;
		this.indexManager = new IndexManager(connection);

		container = this;
		container.setLayout(new GridLayout(1, false));

		Composite buttons = new Composite(container, SWT.NONE);
		buttons.setLayout(new GridLayout(9, false));
		addButton(buttons, "Add Index...", new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addIndex();
			}
		});
		addButton(buttons, "Refresh", new RefreshSelectionListener(this));
		addButton(buttons, "Expand", new ExpandSelectionListener(this));
		addButton(buttons, "Collapse", new CollapseSelectionListener(this));
		addButton(buttons, "Copy", new CopySelectionListener(this));
		addButton(buttons, "Paste", new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				pasteIndexes();
			}
		});
		addButton(buttons, "Export...", new ExportSelectionListener(this));
		addButton(buttons, "Drop", new DeleteSelectionListener(this));
		addButton(buttons, "Hide/Unhide", new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				hideSelected();
			}
		});

		// MULTI allows several rows to be selected for copy and export; drop and hide still act on
		// the first selected index only.
		treeViewer = new TreeViewer(container, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		Tree tree = treeViewer.getTree();
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		treeViewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return ((List<?>) input).toArray();
			}

			@Override
			public Object[] getChildren(Object element) {
				// Only groups have children; index items are leaves.
				return element instanceof IndexGroup ? ((IndexGroup) element).getItems().toArray() : new Object[0];
			}

			@Override
			public Object getParent(Object element) {
				return null;
			}

			@Override
			public boolean hasChildren(Object element) {
				return element instanceof IndexGroup && !((IndexGroup) element).getItems().isEmpty();
			}
		});
		TreeColumn nameColumn = addColumn("Name", 200, new NameLabelProvider(this));
		TreeColumn typeColumn = addColumn("Type", 120, new TypeLabelProvider(this));
		TreeColumn detailColumn = addColumn("Keys", 220, new DetailLabelProvider(this));
		TreeColumn sizeColumn = addColumn("Size", 90, new SizeLabelProvider(this));
		TreeColumn ageColumn = addColumn("Usage", 140, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return element instanceof IndexItem ? ((IndexItem) element).getAgeText() : "";
			}
		});
		nameColumn.addSelectionListener(new ColumnSortListener(this, nameColumn));
		typeColumn.addSelectionListener(new HeaderSortListener(this, typeColumn));
		detailColumn.addSelectionListener(new ColumnHeaderListener(this, detailColumn));
		sizeColumn.addSelectionListener(new ColumnSortListener(this, sizeColumn));
		ageColumn.addSelectionListener(new HeaderSortListener(this, ageColumn));
		treeViewer.setComparator(new IndexComparator(this, nameColumn, typeColumn, detailColumn, sizeColumn, ageColumn));
		// Sets selectedIndex from the first selected element only: if a group comes first, it
		// becomes null even when items are selected as well.
		treeViewer.addSelectionChangedListener(e -> {
			Object first = ((IStructuredSelection) e.getSelection()).getFirstElement();
			selectedIndex = first instanceof IndexItem ? (IndexItem) first : null;
		});
		tree.addSelectionListener(new NameSelectionListener(this));

		statusLabel = new CLabel(container, SWT.NONE);
		statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Runs last, after statusLabel exists, because showModel writes the index count to it.
		refreshIndexes();
	}

	private void addButton(Composite parent, String text, SelectionListener listener) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.addSelectionListener(listener);
	}

	private TreeColumn addColumn(String title, int width, ColumnLabelProvider provider) {
		TreeViewerColumn column = new TreeViewerColumn(treeViewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(provider);
		return column.getColumn();
	}

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	void setStatus(String text) {
		// Plain status text: any icon set through StatusBar is cleared.
		statusLabel.setText(text);
		statusLabel.setImage(null);
	}

	public StatusBar getStatusBar() {
		return new StatusBar();
	}

	/**
	 * Reloads the indexes and selects the given element (none for null).
	 */
	public void clear(Object selection) {
		// Reloads first, since refreshIndexes resets selectedIndex and replaces the input, and
		// only then selects the given element in the new tree.
		refreshIndexes();
		treeViewer.setSelection(selection == null ? StructuredSelection.EMPTY : new StructuredSelection(selection));
	}

	void addIndex() {
		ExportOptionsPage dialog = new ExportOptionsPage(getShell(), connection, databaseName, userName);
		if (dialog.open() == Window.OK) {
			refreshIndexes();
			setStatus("Created index " + dialog.getModel().getName());
		}
	}

	/**
	 * Creates the indexes copied to the clipboard (a JSON array of index definitions) in this collection.
	 */
	void pasteIndexes() {
		Clipboard clipboard = new Clipboard(container.getDisplay());
		String text;
		try {
			text = (String) clipboard.getContents(TextTransfer.getInstance());
		} finally {
			clipboard.dispose();
		}
		List<Document> indexes = new ArrayList<>();
		try {
			// An empty clipboard parses as [] and ends below with nothing pasted; text that is not
			// a JSON array, or an element that is not a document, raises a RuntimeException and
			// shows the error.
			for (BsonValue value : BsonArray.parse(text == null ? "[]" : text)) {
				Document index = Document.parse(value.asDocument().toJson());
				// Skips the _id_ index, so an array holding the _id_ and a_1 definitions pastes
				// only a_1.
				if (!"_id_".equals(index.getString("name"))) {
					indexes.add(index);
				}
			}
		} catch (RuntimeException e) {
			MessageDialogs.showError(getShell(), "Paste indexes", "The clipboard holds no copied indexes.");
			return;
		}
		if (indexes.isEmpty()) {
			return;
		}
		setStatus("Copying " + indexes.size() + " indexes...");
		MainWindow.getInstance().copyIndexes(this, indexes, new IndexLocation(databaseName, userName, indexes.get(0).getString("name")));
	}

	/**
	 * Creates the given indexes (definitions as listed by the server) in this collection.
	 */
	public void createIndexes(List<Document> indexes) {
		List<Document> definitions = new ArrayList<>();
		for (Document index : indexes) {
			// Copies each definition before removing v and ns, so the caller's documents stay
			// unchanged: {v: 2, key: {a: 1}, name: a_1, ns: db.c} is sent as {key: {a: 1}, name:
			// a_1}.
			Document definition = new Document(index);
			definition.remove("v");
			definition.remove("ns");
			definitions.add(definition);
		}
		connection.getDatabase(databaseName).runCommand(new Document("createIndexes", userName).append("indexes", definitions));
	}

	public void refreshIndexes() {
		// Cleared so that drop and hide act on nothing until a row of the reloaded tree is
		// selected.
		selectedIndex = null;
		// showModel below then sets the input again, to indexManager.getGroups().
		treeViewer.setInput(indexManager.loadIndexes(databaseName, userName));
		treeViewer.expandAll();
		showModel();
	}

	private void showModel() {
		List<IndexGroup> groups = indexManager.getGroups();
		treeViewer.setInput(groups);
		treeViewer.expandAll();
		// Counts the items of every group, so three groups of 2, 0 and 1 items give "3 indexes".
		int count = groups.stream().mapToInt(g -> g.getItems().size()).sum();
		setStatus(count + " indexes");
	}

	void sortByColumn(TreeColumn column) {
		Tree tree = treeViewer.getTree();
		// A second click on the sorted column flips the direction; a new column starts ascending
		// (SWT.UP).
		if (tree.getSortColumn() == column) {
			tree.setSortDirection(tree.getSortDirection() == SWT.UP ? SWT.DOWN : SWT.UP);
		} else {
			tree.setSortColumn(column);
			tree.setSortDirection(SWT.UP);
		}
		treeViewer.refresh();
	}

	private List<IndexGroup> selectedGroups() {
		List<IndexGroup> groups = new ArrayList<>();
		for (Object element : treeViewer.getStructuredSelection().toList()) {
			if (element instanceof IndexGroup) {
				groups.add((IndexGroup) element);
			}
		}
		return groups;
	}

	private List<IndexItem> selectedItems() {
		// A LinkedHashSet drops an index selected both by itself and through its group, and keeps
		// the selection order: group G with a and b, plus a, gives [a, b].
		Set<IndexItem> items = new LinkedHashSet<>();
		for (Object element : treeViewer.getStructuredSelection().toList()) {
			if (element instanceof IndexItem) {
				items.add((IndexItem) element);
			} else if (element instanceof IndexGroup) {
				items.addAll(((IndexGroup) element).getItems());
			}
		}
		return new ArrayList<>(items);
	}

	void expandSelected() {
		List<IndexGroup> groups = selectedGroups();
		// With no group selected every group is expanded, and the loop below then has nothing to
		// do.
		if (groups.isEmpty()) {
			treeViewer.expandAll();
		}
		groups.forEach(g -> treeViewer.setExpandedState(g, true));
	}

	void collapseSelected() {
		List<IndexGroup> groups = selectedGroups();
		if (groups.isEmpty()) {
			treeViewer.collapseAll();
		}
		groups.forEach(g -> treeViewer.setExpandedState(g, false));
	}

	String selectedAsJson() {
		// Joins the JSON of each index with commas into an array, each index on its own line: two
		// indexes give [\n{…},\n{…}\n], the form pasteIndexes reads back.
		return selectedItems().stream().map(i -> i.getIndexInfo().toJson())
				.collect(Collectors.joining(",\n", "[\n", "\n]"));
	}

	void copySelected() {
		if (selectedItems().isEmpty()) {
			return;
		}
		Clipboard clipboard = new Clipboard(container.getDisplay());
		try {
			clipboard.setContents(new Object[] { selectedAsJson() }, new Transfer[] { TextTransfer.getInstance() });
		} finally {
			clipboard.dispose();
		}
		setStatus(selectedItems().size() + " indexes copied");
	}

	void exportSelected() {
		if (selectedItems().isEmpty()) {
			return;
		}
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setFilterExtensions(new String[] { "*.json" });
		dialog.setFileName(userName + "-indexes.json");
		// setOverwrite(true) makes the dialog ask before an existing file is replaced; a cancelled
		// dialog returns null and exports nothing.
		dialog.setOverwrite(true);
		String file = dialog.open();
		if (file == null) {
			return;
		}
		try {
			// Writes the same JSON as copySelected, as UTF-8; a failed write is logged and shown,
			// and the status line stays as it was.
			Files.writeString(Path.of(file), selectedAsJson());
			setStatus("Exported to " + file);
		} catch (IOException e) {
			Logger.warn(e, "Index export to {} failed", file);
			MessageDialogs.showError(getShell(), "Index export error", e.getMessage());
		}
	}

	/**
	 * Selects the index of that name in the tree, as a click on it does.
	 */
	public void selectIndex(String name) {
		for (IndexGroup group : indexManager.getGroups()) {
			for (IndexItem item : group.getItems()) {
				// Each match is selected in turn and revealed, so if names repeat the last match
				// found ends up selected; no match leaves the selection as it was.
				if (item.getName().equals(name)) {
					treeViewer.setSelection(new StructuredSelection(item), true);
				}
			}
		}
	}

	public void deleteSelected() {
		if (selectedIndex == null) {
			return;
		}
		if (!MessageDialog.openConfirm(getShell(), "Drop index", "Drop index " + selectedIndex.getName() + "?")) {
			return;
		}
		dropSelected();
	}

	void dropSelected() {
		// Reads the name before the task starts, so the status text after the drop can still name
		// it once refreshIndexes has cleared selectedIndex.
		String name = selectedIndex.getName();
		new RunIndexOperation(this).start(container.getDisplay(), new TaskCallback() {
			@Override
			public void run() {
				// Shows errorMessage on failure; on success it reloads the tree first and then
				// sets the status, so the "Dropped" text replaces the count that showModel wrote.
				if (hasFailed()) {
					MessageDialogs.showError(getShell(), "Index drop error", errorMessage);
				} else {
					refreshIndexes();
					setStatus("Dropped " + name);
				}
			}
		});
	}

	void hideSelected() {
		// Copied to a local so the task and the callback keep this item even after selectedIndex
		// changes.
		IndexItem item = selectedIndex;
		if (item == null) {
			return;
		}
		// The new state is the opposite of the item's current one, taken before the task runs: a
		// visible index is hidden and a hidden one is unhidden.
		boolean hide = !item.isHidden();
		new BackgroundTask() {
			@Override
			public void execute() {
				indexManager.setHidden(databaseName, userName, item.getName(), hide);
			}
		}.start(container.getDisplay(), new HideIndexRunnable(this, item) {
			@Override
			public void run() {
				// After HideIndexRunnable's own run, showModel redraws the tree from
				// indexManager.getGroups() without calling loadIndexes.
				super.run();
				showModel();
			}
		});
	}
}
