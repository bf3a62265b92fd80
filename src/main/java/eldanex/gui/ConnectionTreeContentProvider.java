package eldanex.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bson.Document;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoException;
import com.mongodb.client.MongoDatabase;

import t3.utils.connman.ServerConnection;

/**
 * The content of the connection tree: open connections, their databases, and in each database the folders of
 * collections, views, users and roles; a collection holds its indexes. What a node holds is read from the server
 * the first time it is shown and again after {@link #invalidate(Object)}.
 */
public class ConnectionTreeContentProvider implements ITreeContentProvider
{
	/**
	 * What a node of the tree below a connection is.
	 */
	public enum Kind
	{
		DATABASE, COLLECTIONS, VIEWS, USERS, ROLES, COLLECTION, VIEW, INDEX, USER, ROLE
	}

	/**
	 * A node below a connection: a database, a folder in it, or an entry of a folder.
	 */
	public static final class Node
	{
		public final Kind kind;
		public final ServerConnection connection;
		public final String database;
		public final String name;
		public final Node parent;

		Node(Kind kind, ServerConnection connection, String database, String name, Node parent)
		{
			this.kind = kind;
			this.connection = connection;
			this.database = database;
			this.name = name;
			this.parent = parent;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (!(obj instanceof Node))
			{
				return false;
			}
			Node other = (Node) obj;
			return kind == other.kind && connection == other.connection && Objects.equals(database, other.database)
					&& Objects.equals(name, other.name) && Objects.equals(parent, other.parent);
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(kind, connection, database, name, parent);
		}

		@Override
		public String toString()
		{
			return name;
		}
	}

	private final Map<Object, Object[]> children = new HashMap<>();

	@Override
	public Object[] getElements(Object input)
	{
		return ((TreeController) input).getConnections().toArray();
	}

	@Override
	public Object[] getChildren(Object element)
	{
		return children.computeIfAbsent(element, this::load);
	}

	@Override
	public Object getParent(Object element)
	{
		if (element instanceof Node)
		{
			Node node = (Node) element;
			return node.parent != null ? node.parent : node.connection;
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element)
	{
		if (element instanceof ServerConnection)
		{
			return true;
		}
		Kind kind = ((Node) element).kind;
		return kind != Kind.INDEX && kind != Kind.USER && kind != Kind.ROLE && kind != Kind.VIEW;
	}

	/**
	 * Forgets what was read for the element and everything below it.
	 */
	public void invalidate(Object element)
	{
		if (element == null)
		{
			children.clear();
			return;
		}
		children.keySet().removeIf(key -> key == element || isBelow(key, element));
	}

	private static boolean isBelow(Object key, Object element)
	{
		if (!(key instanceof Node))
		{
			return false;
		}
		Node node = (Node) key;
		if (node.connection == element)
		{
			return true;
		}
		for (Node up = node.parent; up != null; up = up.parent)
		{
			if (up.equals(element))
			{
				return true;
			}
		}
		return false;
	}

	private Object[] load(Object element)
	{
		List<Node> result = new ArrayList<>();
		try
		{
			if (element instanceof ServerConnection)
			{
				ServerConnection connection = (ServerConnection) element;
				for (String database : connection.getDatabaseNames())
				{
					result.add(new Node(Kind.DATABASE, connection, database, database, null));
				}
				return result.toArray();
			}
			Node node = (Node) element;
			MongoDatabase database = node.connection.getDatabase(node.database);
			switch (node.kind)
			{
			case DATABASE:
				result.add(folder(Kind.COLLECTIONS, "Collections", node));
				if (database.listCollections().into(new ArrayList<>()).stream().anyMatch(c -> "view".equals(c.getString("type"))))
				{
					result.add(folder(Kind.VIEWS, "Views", node));
				}
				result.add(folder(Kind.USERS, "Users", node));
				result.add(folder(Kind.ROLES, "Roles", node));
				break;
			case COLLECTIONS:
			case VIEWS:
				String type = node.kind == Kind.VIEWS ? "view" : "collection";
				for (Document info : database.listCollections().into(new ArrayList<>()))
				{
					if (type.equals(info.getString("type")) || (info.getString("type") == null && node.kind == Kind.COLLECTIONS))
					{
						result.add(new Node(node.kind == Kind.VIEWS ? Kind.VIEW : Kind.COLLECTION, node.connection, node.database,
								info.getString("name"), node));
					}
				}
				result.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
				break;
			case COLLECTION:
				for (Document index : database.getCollection(node.name).listIndexes())
				{
					result.add(new Node(Kind.INDEX, node.connection, node.database, index.getString("name"), node));
				}
				break;
			case USERS:
				for (Object user : database.runCommand(new Document("usersInfo", 1)).getList("users", Object.class, List.of()))
				{
					result.add(new Node(Kind.USER, node.connection, node.database, ((Document) user).getString("user"), node));
				}
				break;
			case ROLES:
				for (Object role : database.runCommand(new Document("rolesInfo", 1)).getList("roles", Object.class, List.of()))
				{
					result.add(new Node(Kind.ROLE, node.connection, node.database, ((Document) role).getString("role"), node));
				}
				break;
			default:
				break;
			}
		}
		catch (MongoException | IllegalStateException e)
		{
			Logger.warn("Cannot read the content of {}: {}", element, e.getMessage());
		}
		return result.toArray();
	}

	private static Node folder(Kind kind, String name, Node database)
	{
		return new Node(kind, database.connection, database.database, name, database);
	}

	/**
	 * The texts of the connection tree: a connection's name and servers, and node names.
	 */
	public static class Labels extends LabelProvider
	{
		@Override
		public String getText(Object element)
		{
			if (element instanceof ServerConnection)
			{
				ServerConnection connection = (ServerConnection) element;
				return connection.getDisplayName() + " [" + connection.getAddress() + "]";
			}
			return ((Node) element).name;
		}
	}
}
