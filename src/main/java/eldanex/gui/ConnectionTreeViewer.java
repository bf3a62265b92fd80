/*
 * Shows one connection's databases at the top level and each database's collections beneath it,
 * asking the server each time the viewer requests them. The content provider ignores the viewer
 * input and uses its own connection. Every selection change goes to the consumer, and reload
 * refreshes the viewer, which queries the server again.
 */
package eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import t3.utils.connman.ServerConnection;
import t3.utils.tree.CollectionItem;

/**
 * A tree of one connection's databases and their collections, read from the server; the selection goes to a
 * consumer.
 */
public class ConnectionTreeViewer extends Composite
{
	private final TreeViewer viewer;

	/**
	 * @param showAll the callers' tree option; the tree always shows the databases and their collections
	 * @param style the tree's style, e.g. {@code SWT.SINGLE}
	 */
	public ConnectionTreeViewer(Composite parent, boolean showAll, int style, Consumer<IStructuredSelection> onSelection,
			ServerConnection connection)
	{
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The caller's style is combined with a border and vertical scrolling.
		viewer = new TreeViewer(this, style | SWT.BORDER | SWT.V_SCROLL);
		viewer.setContentProvider(new Content(connection));
		viewer.setLabelProvider(new LabelProvider());
		viewer.addSelectionChangedListener(e -> onSelection.accept((IStructuredSelection) e.getSelection()));
		viewer.setInput(connection);
	}

	/**
	 * Reads the databases and collections again.
	 */
	public void reload()
	{
		viewer.refresh();
	}

	private static final class Content implements ITreeContentProvider
	{
		private final ServerConnection connection;
		/**
		 * Built once from the connection config's ID and shared as the parent of every database
		 * node.
		 */
		private final CollectionItem.Server server;

		Content(ServerConnection connection)
		{
			this.connection = connection;
			this.server = new CollectionItem.Server(connection.getConfig().getId());
		}

		@Override
		public Object[] getElements(Object input)
		{
			List<CollectionItem.Database> databases = new ArrayList<>();
			// Each call reads the names again and makes new database nodes.
			for (String name : connection.getDatabaseNames())
			{
				databases.add(new CollectionItem.Database(server, name));
			}
			return databases.toArray();
		}

		@Override
		public Object[] getChildren(Object element)
		{
			if (!(element instanceof CollectionItem.Database))
			{
				return new Object[0];
			}
			CollectionItem.Database database = (CollectionItem.Database) element;
			List<CollectionItem> collections = new ArrayList<>();
			// Collections are read when the viewer asks for a database's children, as when it is
			// expanded.
			for (String name : connection.getCollectionNames(database.getDatabaseName(), true))
			{
				collections.add(new CollectionItem(database, name));
			}
			return collections.toArray();
		}

		@Override
		public Object getParent(Object element)
		{
			// Databases are top-level, so only collections report a parent.
			return element instanceof CollectionItem ? ((CollectionItem) element).getDatabaseNode() : null;
		}

		@Override
		public boolean hasChildren(Object element)
		{
			// Only databases expand; collections are leaves.
			return element instanceof CollectionItem.Database;
		}
	}
}
