/*
 * Offers two read-only combos, one for a connection and one for a database on it, and reports user
 * changes through two optional callbacks. The connections list and the connection combo items
 * share indexes, which updateConnectionList restores after the list changes. Changing the
 * connection refills the database combo from the server before the connection callback runs.
 */
package t3.eldanex.gui.selector;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import eldanex.gui.ObjectType;
import t3.utils.connman.ServerConnection;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Picks the connection (among the ones given to it) and the database a tab works on.
 */
public class ConnectionSelector extends Composite {

	/**
	 * Item i of connectionCombo shows connections.get(i); entries are only added, each one once.
	 */
	private final List<ServerConnection> connections = new ArrayList<>();
	private final Combo connectionCombo;
	private final Combo databaseCombo;
	private ServerConnection connection;
	private String databaseName;
	private Runnable connectionChanged;
	private Runnable databaseChanged;

	private ConnectionSelector(Composite parent, ServerConnection connection, String databaseName) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.fillDefaults().numColumns(4).build());
		new Label(this, SWT.NONE).setText("Connection:");
		connectionCombo = new Combo(this, SWT.READ_ONLY);
		connectionCombo.setLayoutData(GridDataBuilder.swtDefaults().hint(220, SWT.DEFAULT).build());
		new Label(this, SWT.NONE).setText("Database:");
		databaseCombo = new Combo(this, SWT.READ_ONLY);
		databaseCombo.setLayoutData(GridDataBuilder.swtDefaults().hint(180, SWT.DEFAULT).build());
		this.connection = connection;
		this.databaseName = databaseName;
		if (connection != null) {
			connections.add(connection);
		}
		// Compared by identity, so picking the current connection again fires nothing; the
		// database list is refilled first so the callback sees the new databases.
		connectionCombo.addListener(SWT.Selection, e -> {
			int index = connectionCombo.getSelectionIndex();
			if (index >= 0 && connections.get(index) != this.connection) {
				this.connection = connections.get(index);
				updateDatabaseList();
				if (connectionChanged != null) {
					connectionChanged.run();
				}
			}
		});
		// Fires only when the picked text differs from the current name.
		databaseCombo.addListener(SWT.Selection, e -> {
			String selected = databaseCombo.getText();
			if (!selected.equals(this.databaseName)) {
				this.databaseName = selected;
				if (databaseChanged != null) {
					databaseChanged.run();
				}
			}
		});
	}

	/**
	 * @param collectionName the collection to select (the selector offers databases only)
	 * @param type the kind of object picked
	 * @param allowAll whether "all databases" may be picked
	 */
	public static ConnectionSelector create(Composite parent, ServerConnection connection, String databaseName,
			String collectionName, ObjectType type, boolean allowAll) {
		// The combos are filled after construction so the starting connection and database appear
		// selected.
		ConnectionSelector selector = new ConnectionSelector(parent, connection, databaseName);
		selector.updateConnectionList();
		selector.updateDatabaseList();
		return selector;
	}

	/**
	 * Offers the connection (once) and selects it.
	 */
	public void setConnection(ServerConnection connection) {
		// This updates only the fields and leaves the combo as it was; selectConnection also
		// rebuilds the combo.
		if (connection != null && !connections.contains(connection)) {
			connections.add(connection);
		}
		this.connection = connection;
	}

	public void selectConnection(ServerConnection connection) {
		setConnection(connection);
		updateConnectionList();
	}

	public ServerConnection getConnection() {
		return connection;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void selectDatabase(String databaseName) {
		this.databaseName = databaseName;
		updateDatabaseList();
	}

	public void updateConnectionList() {
		connectionCombo.removeAll();
		for (ServerConnection c : connections) {
			connectionCombo.add(c.getDisplayName());
		}
		// indexOf gives -1 for a null or unlisted connection, and SWT Combo.select ignores
		// out-of-range indexes, so nothing is selected then.
		connectionCombo.select(connections.indexOf(connection));
	}

	public void updateDatabaseList() {
		databaseCombo.removeAll();
		if (connection == null) {
			return;
		}
		// A failure to list the databases is only logged, so the current name below can still be
		// shown.
		try {
			for (String name : connection.getDatabaseNames()) {
				databaseCombo.add(name);
			}
		} catch (RuntimeException e) {
			Logger.warn(e, "Cannot list the databases of {}", connection.getDisplayName());
		}
		// A current name the server does not list is added so it can still appear selected.
		if (databaseName != null && databaseCombo.indexOf(databaseName) < 0) {
			databaseCombo.add(databaseName);
		}
		databaseCombo.select(databaseCombo.indexOf(String.valueOf(databaseName)));
	}

	/**
	 * One listener per event; a later call replaces the earlier one.
	 */
	public void onConnectionChanged(Runnable listener) {
		this.connectionChanged = listener;
	}

	public void onDatabaseChanged(Runnable listener) {
		this.databaseChanged = listener;
	}
}
