package eldanex.gui;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.analysis.ui.AnalysisPage;
import app.history.ui.HistoryTab;
import app.utils.AppEnvironment;
import app.utils.AppFeature;
import t3.eldanex.gui.collection.AddCollection;
import t3.eldanex.gui.collection.CollectionTabs;
import t3.eldanex.gui.fieldtree.ExtractorDialog;
import t3.eldanex.gui.gridfs.GridFsViewTab;
import t3.eldanex.gui.indexes.EditorSupportBase;
import t3.eldanex.gui.profiler.QueryProfilerTab;
import t3.eldanex.gui.results.StageController;
import t3.eldanex.gui.search.SearchTabs;
import t3.eldanex.gui.store.BookmarkItem;
import t3.utils.connman.ServerConnection;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.sqlexport.MigrationToSqlDialog;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tabfolder.support.TabFolder;
import t3.utils.tree.CollectionRef;
import t3.utils.tree.HistoryNode;
import t3.utils.tree.IndexNode;
import t3.utils.tree.MongoCollection2;
import t3.utils.tree.MongoDatabase2;
import t3.utils.tree.NoteNode;
import t3.utils.tree.TreeLabelProvider;
import t3.utils.tree.TreeNode;
import t3.utils.tree.ViewRef;

/**
 * Drives the connection tree: the open connections it shows, selecting, refreshing and the default action of
 * a node, and the tree's context menu.
 */
public class TreeController
{
	final MainWindow appWindow;
	private final TreeViewer viewer;
	private final ConnectionTreeContentProvider content = new ConnectionTreeContentProvider();
	/**
	 * Each connection appears once, in the order it was opened; closed ones are dropped when the
	 * list is read.
	 */
	private final List<ServerConnection> connections = new ArrayList<>();

	TreeController(MainWindow appWindow, Composite parent)
	{
		this.appWindow = appWindow;
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.setContentProvider(content);
		viewer.setLabelProvider(new TreeLabelProvider());
		// The controller itself is the viewer's input.
		viewer.setInput(this);
		// A double-click opens a collection or toggles a node, as executeDefault decides.
		viewer.addDoubleClickListener(e -> executeDefault());
		viewer.getTree().setMenu(createContextMenu());
	}

	private Menu createContextMenu()
	{
		// Every item is always present; each action checks the selection itself and does nothing
		// when it does not fit.
		Menu menu = new Menu(viewer.getTree());
		MenuItem open = new MenuItem(menu, SWT.PUSH);
		open.setText("Open");
		open.addSelectionListener(new AppWindowActionAdapter(this));
		MenuItem addCollection = new MenuItem(menu, SWT.PUSH);
		addCollection.setText("Add Collection...");
		addCollection.addSelectionListener(new RunnableSelectionAdapter(() -> addCollectionToSelectedDatabase()));
		MenuItem schema = new MenuItem(menu, SWT.PUSH);
		schema.setText("Analyze Schema");
		schema.addSelectionListener(new RunnableSelectionAdapter(() -> openSelectedSchema()));
		MenuItem search = new MenuItem(menu, SWT.PUSH);
		search.setText("Search Values...");
		search.addSelectionListener(new RunnableSelectionAdapter(() -> openSelectedSearch()));
		MenuItem toSql = new MenuItem(menu, SWT.PUSH);
		toSql.setText("Migration to SQL...");
		toSql.addSelectionListener(new RunnableSelectionAdapter(() -> openSelectedMigrationToSql()));
		MenuItem history = new MenuItem(menu, SWT.PUSH);
		history.setText("Collection History");
		history.addSelectionListener(new RunnableSelectionAdapter(() -> openSelectedHistory()));
		MenuItem aggregation = new MenuItem(menu, SWT.PUSH);
		aggregation.setText("Open Aggregation Editor");
		aggregation.addSelectionListener(new RunnableSelectionAdapter(() -> openSelectedAggregation()));
		MenuItem profiler = new MenuItem(menu, SWT.PUSH);
		profiler.setText("Query Profiler");
		profiler.addSelectionListener(new RunnableSelectionAdapter(() -> openSelectedProfiler()));
		MenuItem gridFs = new MenuItem(menu, SWT.PUSH);
		gridFs.setText("Open GridFS");
		gridFs.addSelectionListener(new RunnableSelectionAdapter(() -> openSelectedGridFs()));
		MenuItem shell = new MenuItem(menu, SWT.PUSH);
		shell.setText("Open IntelliShell");
		shell.addListener(SWT.Selection, e -> appWindow.openShell("connectionTree"));
		MenuItem sql = new MenuItem(menu, SWT.PUSH);
		sql.setText("Open SQL Query");
		sql.addListener(SWT.Selection, e -> appWindow.openSqlQuery());
		MenuItem refresh = new MenuItem(menu, SWT.PUSH);
		refresh.setText("Refresh Selected Item");
		refresh.addSelectionListener(new RefreshSelectionAdapter(this));
		MenuItem reload = new MenuItem(menu, SWT.PUSH);
		reload.setText("Refresh All");
		reload.addSelectionListener(new ReloadSelectionAdapter(this));
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem options = new MenuItem(menu, SWT.PUSH);
		options.setText("Preferences...");
		options.addSelectionListener(new ShowOptionsSelectionAdapter(this));
		MenuItem show = new MenuItem(menu, SWT.PUSH);
		show.setText("Show Connection Tree");
		show.addSelectionListener(new ShowConnectionTreeAdapter(this));
		return menu;
	}

	public TreeViewer getViewer()
	{
		return viewer;
	}

	/**
	 * The connections shown, in the order they were opened.
	 */
	public List<ServerConnection> getConnections()
	{
		// Closed connections are removed from the list itself, not only from the result, and the
		// caller gets this live list, not a copy.
		connections.removeIf(c -> !c.isConnected());
		return connections;
	}

	/**
	 * Shows an open connection (once) and selects it.
	 */
	public void addConnection(ServerConnection connection)
	{
		// A connection already shown is not added again; it is only refreshed and selected anew.
		if (!connections.contains(connection))
		{
			connections.add(connection);
		}
		MongoDatabase2 node = content.getNode(connection);
		// Invalidated before the refresh so the refresh reads the node again.
		content.invalidate(node);
		viewer.refresh();
		// Expanded and selected only after the refresh, once the node is in the tree.
		viewer.setExpandedState(node, true);
		viewer.setSelection(new StructuredSelection(node), true);
	}

	public Object getSelectedElement()
	{
		return viewer.getStructuredSelection().getFirstElement();
	}

	/**
	 * Reveals and selects a connection, or a database or collection of it.
	 */
	public void select(ServerConnection connection, String database, String collection)
	{
		// The path starts at the connection node; each level found is added so the tree can reveal
		// the target.
		Object target = content.getNode(connection);
		List<Object> path = new ArrayList<>();
		path.add(target);
		if (database != null)
		{
			target = find(target, database);
			// With no collection given, the database itself is the target and is added to the path
			// below.
			if (target != null && collection != null)
			{
				path.add(target);
				// Collections sit under a folder node named "Collections", not directly under the
				// database.
				Object folder = find(target, "Collections");
				if (folder != null)
				{
					path.add(folder);
					target = find(folder, collection);
				}
			}
		}
		// A name that is not found leaves target null, and the selection stays as it was.
		if (target != null)
		{
			path.add(target);
			viewer.setSelection(new TreeSelection(new TreePath(path.toArray())), true);
		}
	}

	private Object find(Object parent, String name)
	{
		for (Object child : content.getChildren(parent))
		{
			// Every child is cast to TreeNode; names must match exactly, case included.
			if (name.equals(((TreeNode) child).getName()))
			{
				return child;
			}
		}
		return null;
	}

	/**
	 * Reads the selected nodes again from the server.
	 */
	public void refresh()
	{
		IStructuredSelection selection = viewer.getStructuredSelection();
		// With nothing selected, the whole tree is read again.
		if (selection.isEmpty())
		{
			reload();
			return;
		}
		for (Object element : selection.toList())
		{
			content.invalidate(element);
			viewer.refresh(element);
		}
	}

	/**
	 * Reads the whole tree again, keeping what is expanded.
	 */
	public void reload()
	{
		// Expanded nodes are taken before the refresh and set back after it, so a reload keeps the
		// tree open where it was.
		Object[] expanded = viewer.getExpandedElements();
		// Null invalidates the whole tree, not one node.
		content.invalidate(null);
		viewer.refresh();
		viewer.setExpandedElements(expanded);
	}

	/**
	 * The default action of the selected node: opens a collection or view in a tab, opens or closes other nodes.
	 */
	public void executeDefault()
	{
		// A collection or view opens in a tab and a history node opens its collection's history;
		// only when neither applies is the node expanded or collapsed.
		if (openSelectedCollection() || (getSelectedElement() instanceof HistoryNode && openSelectedHistory()))
		{
			return;
		}
		Object element = getSelectedElement();
		// Nodes without children are left alone.
		if (element != null && content.hasChildren(element))
		{
			viewer.setExpandedState(element, !viewer.getExpandedState(element));
		}
	}

	/**
	 * Opens the selected collection or view in a tab of the main window.
	 *
	 * @return whether a collection or view was selected
	 */
	public boolean openSelectedCollection()
	{
		if (!(getSelectedElement() instanceof CollectionRef))
		{
			return false;
		}
		CollectionRef node = (CollectionRef) getSelectedElement();
		CollectionTabs.open(node.getConnection(), node.getDatabaseName(), node.getName());
		return true;
	}

	/**
	 * Opens the Add Collection dialog on the database of the selected node and shows the created collection.
	 *
	 * @return whether a database or something in it was selected
	 */
	public boolean addCollectionToSelectedDatabase()
	{
		String database = getSelectedDatabaseName();
		if (database == null)
		{
			return false;
		}
		// A database name is only found for a TreeNode, so this cast holds.
		ServerConnection connection = ((TreeNode) getSelectedElement()).getConnection();
		String created = AddCollection.open(appWindow.getShell(), connection, database);
		if (created != null)
		{
			// The whole tree is read again so the new collection appears, then it is selected by
			// name.
			reload();
			select(connection, database, created);
		}
		// True even when the dialog was cancelled and nothing was created.
		return true;
	}

	/**
	 * Opens the field tree of the selected collection or view.
	 *
	 * @return whether a collection or view was selected
	 */
	public boolean openSelectedFieldTree()
	{
		if (!(getSelectedElement() instanceof CollectionRef))
		{
			return false;
		}
		CollectionRef node = (CollectionRef) getSelectedElement();
		ExtractorDialog.open(appWindow.getShell(), node.getConnection(), node.getDatabaseName(), node.getName());
		return true;
	}

	/**
	 * Opens the schema explorer of the selected collection or view.
	 *
	 * @return whether a collection or view was selected
	 */
	public boolean openSelectedSchema()
	{
		if (!(getSelectedElement() instanceof CollectionRef))
		{
			return false;
		}
		CollectionRef node = (CollectionRef) getSelectedElement();
		AnalysisPage.open(node.getConnection(), node.getDatabaseName(), node.getName());
		return true;
	}

	/**
	 * Opens the migration to SQL of the selected collection.
	 *
	 * @return whether a collection was selected
	 */
	public boolean openSelectedMigrationToSql()
	{
		CollectionRef node = getSelectedCollection();
		if (node == null)
		{
			return false;
		}
		MigrationToSqlDialog.open(appWindow.getShell(), node.getConnection(), node.getDatabaseName(), node.getName());
		return true;
	}

	/**
	 * Opens the Collection History tab of the selected collection.
	 *
	 * @return whether a collection was selected
	 */
	public boolean openSelectedHistory()
	{
		// A history node stands for its parent, which must be a CollectionRef.
		CollectionRef node = getSelectedElement() instanceof HistoryNode ? (CollectionRef) ((HistoryNode) getSelectedElement()).getParent()
				: getSelectedCollection();
		if (node == null)
		{
			return false;
		}
		HistoryTab.open(node.getConnection(), node.getDatabaseName(), node.getName());
		return true;
	}

	/**
	 * Opens the aggregation editor on the selected collection or view.
	 *
	 * @return whether a collection or view was selected
	 */
	public boolean openSelectedAggregation()
	{
		if (!(getSelectedElement() instanceof CollectionRef))
		{
			return false;
		}
		CollectionRef node = (CollectionRef) getSelectedElement();
		StageController.open(node.getConnection(), node.getDatabaseName(), node.getName());
		return true;
	}

	/**
	 * Opens a saved pipeline in the aggregation editor, on the database selected in the tree.
	 *
	 * @return whether a database or something in it was selected
	 */
	public boolean openAggregation(BookmarkItem pipeline)
	{
		String database = getSelectedDatabaseName();
		if (database == null)
		{
			MessageDialogs.showInfo(appWindow.getShell(), "Open Aggregation",
					"Select the database or collection to run the pipeline on in the connection tree.");
			return false;
		}
		TreeNode node = (TreeNode) getSelectedElement();
		// A collection or view passes its name; any other node under the database gives the editor
		// no collection.
		StageController.open(node.getConnection(), database, node instanceof CollectionRef ? node.getName() : null, pipeline);
		return true;
	}

	/**
	 * Opens a value search over the selected database, or over every database of the selected connection.
	 *
	 * @return whether a connection or something in it was selected
	 */
	public boolean openSelectedSearch()
	{
		Object element = getSelectedElement();
		if (element instanceof TreeNode)
		{
			ServerConnection connection = ((TreeNode) element).getConnection();
			// With a connection selected the database is null, so the search covers all of that
			// connection's databases.
			SearchTabs.open(appWindow.getMainFolder(), connection, connection.getName(), getSelectedDatabaseName());
			return true;
		}
		return false;
	}

	/**
	 * Opens the query profiler on the selected database, or on the database of the selected node.
	 *
	 * @return whether a database or something in it was selected
	 */
	public boolean openSelectedProfiler()
	{
		String database = getSelectedDatabaseName();
		// The feature is checked only after a database has been found.
		if (database == null || !AppEnvironment.isFeatureAvailable(appWindow.getShell(), AppFeature.QUERY_PROFILER))
		{
			return false;
		}
		TabFolder folder = appWindow.getMainFolder();
		// The tab item is made first, then its content; the tab is selected only once its title is
		// set.
		DockTabItem item = folder.getOwner().addNewTab(folder);
		QueryProfilerTab tab = QueryProfilerTab.create(folder, ((TreeNode) getSelectedElement()).getConnection(), database, item);
		item.setControl(tab);
		tab.updateTitle();
		folder.setSelection(item);
		return true;
	}

	/**
	 * Opens a GridFS tab on the bucket of the selected files or chunks collection, or on the selected database
	 * (where the tab offers its buckets).
	 *
	 * @return whether a database or something in it was selected
	 */
	public boolean openSelectedGridFs()
	{
		String database = getSelectedDatabaseName();
		if (database == null)
		{
			return false;
		}
		TreeNode node = (TreeNode) getSelectedElement();
		String bucket = null;
		// Only a collection, not a view, named like "fs.files" or "fs.chunks" gives a bucket, here
		// "fs"; a NoteNode gives its own name; anything else leaves bucket null.
		if (getSelectedCollection() != null && node.getName().matches(".+\\.(files|chunks)"))
		{
			// Cut at the last dot, so "a.b.chunks" gives "a.b".
			bucket = node.getName().substring(0, node.getName().lastIndexOf('.'));
		}
		else if (node instanceof NoteNode)
		{
			bucket = node.getName();
		}
		TabFolder folder = appWindow.getMainFolder();
		DockTabItem item = folder.getOwner().addNewTab(folder);
		GridFsViewTab tab = GridFsViewTab.create(folder, appWindow, node.getConnection(), database, bucket, item);
		tab.refreshTitle();
		folder.setSelection(item);
		// Content is loaded only after the tab has been selected.
		tab.refresh();
		return true;
	}

	/**
	 * Opens the index manager of the selected collection, or of the selected index's collection.
	 *
	 * @return whether a collection or an index was selected
	 */
	public boolean openSelectedIndexes()
	{
		if (getSelectedElement() instanceof IndexNode)
		{
			IndexNode index = (IndexNode) getSelectedElement();
			EditorSupportBase.open(index.getConnection(), index.getDatabaseName(), index.getCollectionName());
			return true;
		}
		CollectionRef node = getSelectedCollection();
		if (node == null)
		{
			return false;
		}
		EditorSupportBase.open(node.getConnection(), node.getDatabaseName(), node.getName());
		return true;
	}

	/**
	 * Copies the definition of the selected index to the clipboard, as the index manager pastes it.
	 *
	 * @return whether an index was selected
	 */
	public boolean copySelectedIndex()
	{
		if (!(getSelectedElement() instanceof IndexNode))
		{
			return false;
		}
		IndexNode node = (IndexNode) getSelectedElement();
		// The definition is read from the server, not from the node: every index of the collection
		// is listed and matched by name.
		for (Document index : node.getConnection().getDatabase(node.getDatabaseName()).getCollection(node.getCollectionName()).listIndexes())
		{
			if (node.getIndexName().equals(index.getString("name")))
			{
				// The clipboard is disposed even when setting its contents throws.
				Clipboard clipboard = new Clipboard(viewer.getControl().getDisplay());
				try
				{
					// Wrapped as a one-element JSON array, so {"name":"a_1"} becomes
					// [{"name":"a_1"}].
					clipboard.setContents(new Object[] { "[" + index.toJson() + "]" }, new Transfer[] { TextTransfer.getInstance() });
				}
				finally
				{
					clipboard.dispose();
				}
			}
		}
		// True whenever an index node was selected, even if no index of that name was found.
		return true;
	}

	/**
	 * The database of that name in the first open connection that has it, or null.
	 */
	public t3.utils.model.MongoDatabase2 getDatabase(String name)
	{
		// Walks the list directly, so connections that closed but were not yet dropped by
		// getConnections are searched too; the first match in opening order wins.
		for (ServerConnection connection : connections)
		{
			for (MongoCollection2 database : content.getNode(connection).getDatabases())
			{
				if (name.equals(database.getName()))
				{
					// A new wrapper on every call.
					return new t3.utils.model.MongoDatabase2(database);
				}
			}
		}
		return null;
	}

	/**
	 * Reads the collection of the item again so the tree shows it.
	 */
	public void addRef(t3.utils.model.CollectionRef ref)
	{
		content.invalidate(ref.getCollection());
		viewer.refresh(ref.getCollection());
	}

	/**
	 * The selected collection (not a view), or null.
	 */
	private CollectionRef getSelectedCollection()
	{
		Object element = getSelectedElement();
		// A ViewRef also counts as a CollectionRef, so views have to be excluded separately.
		return element instanceof CollectionRef && !(element instanceof ViewRef) ? (CollectionRef) element : null;
	}

	/**
	 * The database of the selected node, or null when a connection or nothing is selected.
	 */
	private String getSelectedDatabaseName()
	{
		Object element = getSelectedElement();
		return element instanceof TreeNode ? ConnectionTreeContentProvider.getDatabaseName((TreeNode) element) : null;
	}

	public void showView(String view)
	{
		appWindow.getSidePanel().setExpanded(true);
		viewer.getTree().setFocus();
	}

	public void expandAll()
	{
		viewer.expandAll();
	}

	public void collapseAll()
	{
		viewer.collapseAll();
	}
}
