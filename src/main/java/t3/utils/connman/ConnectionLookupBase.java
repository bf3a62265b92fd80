/*
 * Shows a tree of the ConnectionManager singleton's saved connections. When an item is resolved, a
 * group is returned as it is and a connection goes through the subclass's lookup by id.
 */
package t3.utils.connman;

import org.eclipse.swt.widgets.Composite;

import t3.sharing.QuickShareInvite;
import t3.sharing.menu.ref.ConnectionRef;

/**
 * A tree of the saved connections whose selected items are resolved through {@link #lookup(ConnectionRef)}.
 */
public abstract class ConnectionLookupBase extends ConnectionTree {

	protected final QuickShareInvite connectionType;

	protected ConnectionLookupBase(Composite parent, boolean askHostFile, QuickShareInvite connectionType, boolean returnClones) {
		super(parent, ConnectionManager.getInstance().connections());
		this.connectionType = connectionType;
	}

	public abstract ConnectionInfo lookup(ConnectionRef ref);

	@Override
	protected ConnectionInfo resolve(ConnectionInfo item) {
		// Only the item's id is passed on, so lookup decides which instance is returned.
		return item.isGroup() ? item : lookup(new ConnectionRef(item.getId()));
	}
}
