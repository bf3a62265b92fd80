/*
 * Tree node over one Connection2, whose name, group flag and manageability become the label, the
 * folder flag and the modify right.
 */
package app.sharing.menu;

import java.util.concurrent.CompletableFuture;

import t3.utils.connman.Connection2;

/**
 * A saved MongoDB connection, or a folder of them, in the My Resources tree.
 */
public class ConnectionResourceItem extends EditorSupportBase {

	private final Connection2 connection;

	public ConnectionResourceItem(EditorSupportBase parent, Connection2 connection) {
		// The superclass constructor adds this node to the parent's children, so constructing it
		// is enough to attach it to the tree.
		super(parent);
		this.connection = connection;
	}

	@Override
	public String getLabel() {
		return connection.getName();
	}

	@Override
	public boolean isFolder() {
		return connection.isGroup();
	}

	@Override
	public boolean canModify() {
		return connection.isManageable();
	}

	public String getIdString() {
		return connection.getIdString();
	}

	public CompletableFuture<Connection2> loadConnection() {
		// Returned already complete, holding the connection given at construction.
		return CompletableFuture.completedFuture(connection);
	}
}
