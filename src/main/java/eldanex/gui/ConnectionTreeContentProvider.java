package eldanex.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.utils.connman.ServerConnection;
import t3.utils.tree.CollectionRef;
import t3.utils.tree.IndexNode;
import t3.utils.tree.MongoCollection2;
import t3.utils.tree.MongoDatabase2;
import t3.utils.tree.TreeNode;
import t3.utils.tree.ViewRef;
import t3.utils.tree.folder.FolderNode;

/**
 * The content of the connection tree over the navigator nodes: open connections, their databases, and in each
 * database the folders of collections, functions, views, GridFS buckets, users and roles; a collection holds its
 * indexes. What a node holds is read from the server the first time it is shown and again after
 * {@link #invalidate(Object)}.
 */
public class ConnectionTreeContentProvider implements ITreeContentProvider
{
	/**
	 * One node per open connection, kept so that what was read survives tree refreshes.
	 */
	private final Map<ServerConnection, MongoDatabase2> nodes = new HashMap<>();

	/**
	 * The node of an open connection.
	 */
	public MongoDatabase2 getNode(ServerConnection connection)
	{
		// Returns the same node each call, so the viewer keeps seeing the same element for a
		// connection.
		return nodes.computeIfAbsent(connection, MongoDatabase2::new);
	}

	@Override
	public Object[] getElements(Object input)
	{
		List<ServerConnection> connections = ((TreeController) input).getConnections();
		// Nodes of connections no longer open are dropped first.
		nodes.keySet().retainAll(connections);
		return connections.stream().map(this::getNode).toArray();
	}

	@Override
	public Object[] getChildren(Object element)
	{
		List<Object> result = new ArrayList<>();
		if (element instanceof MongoDatabase2)
		{
			result.addAll(((MongoDatabase2) element).getDatabases());
		}
		else if (element instanceof MongoCollection2)
		{
			// Collections, users and roles always show. Functions, views and streams show only
			// when the database has them.
			MongoCollection2 database = (MongoCollection2) element;
			result.add(database.getCollectionMap());
			if (database.hasFunctions())
			{
				result.add(database.getFunctionMap());
			}
			if (database.hasViews())
			{
				result.add(database.getViewMap());
			}
			if (database.hasStreams())
			{
				result.add(database.getStreamMap());
			}
			result.add(database.getUserMap());
			result.add(database.getRoleMap());
		}
		else if (element instanceof FolderNode)
		{
			result.addAll(((FolderNode) element).getItems());
		}
		else if (element instanceof CollectionRef && !(element instanceof ViewRef))
		{
			CollectionRef collection = (CollectionRef) element;
			// Indexes come from the database-wide index folder, filtered by collection name.
			for (Object index : collection.getDatabase().getIndexMap().getItems())
			{
				if (collection.getName().equals(((IndexNode) index).getCollectionName()))
				{
					result.add(index);
				}
			}
			collection.getExtra().ifPresent(result::add);
		}
		return result.toArray();
	}

	@Override
	public Object getParent(Object element)
	{
		if (element instanceof IndexNode)
		{
			IndexNode index = (IndexNode) element;
			// An index's collection is found by name in its database.
			return index.getDatabase().findCollectionByName(index.getCollectionName());
		}
		return element instanceof TreeNode ? ((TreeNode) element).getParent() : null;
	}

	@Override
	public boolean hasChildren(Object element)
	{
		// Must agree with getChildren. Views and indexes are leaves. A collection reports children
		// without reading, so it may open empty.
		return element instanceof MongoDatabase2 || element instanceof MongoCollection2 || element instanceof FolderNode
				|| (element instanceof CollectionRef && !(element instanceof ViewRef));
	}

	/**
	 * Forgets what was read for the element and everything below it; null forgets everything.
	 */
	public void invalidate(Object element)
	{
		// Invalidating a collection clears its database's whole index folder, since indexes are
		// read per database.
		if (element == null)
		{
			nodes.values().forEach(MongoDatabase2::refresh);
		}
		else if (element instanceof MongoDatabase2)
		{
			((MongoDatabase2) element).refresh();
		}
		else if (element instanceof MongoCollection2)
		{
			((MongoCollection2) element).clear();
		}
		else if (element instanceof FolderNode)
		{
			((FolderNode) element).invalidate();
		}
		else if (element instanceof CollectionRef)
		{
			((CollectionRef) element).getDatabase().getIndexMap().invalidate();
		}
	}

	/**
	 * The name of the database the node is in, or null for a connection.
	 */
	public static String getDatabaseName(TreeNode node)
	{
		// A database node's own name is the database name.
		if (node instanceof MongoCollection2)
		{
			return node.getName();
		}
		return node.getDatabase() == null ? null : node.getDatabase().getName();
	}
}
