/*
 * Keeps a database dropdown and, unless the type is NONE, a collection or bucket dropdown, both
 * filled from the tab's connection. Picking a database reloads the name list and then runs the
 * optional change callback. Both lists come through read, which gives an empty list when there is
 * no usable connection. Each reload keeps the text already in the dropdown. saveState writes the
 * same keys ("database", "name", "objectType") that the state constructor reads back.
 */
package eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoException;

import t3.utils.connman.ServerConnection;
import t3.utils.session.SessionRestorer;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;

/**
 * The database bar of a tab: picks a database of the tab's connection and, in it, a collection or a GridFS
 * bucket. The choice is kept with the session as a {@link DatabaseInfoBar}.
 */
public class BucketSelector extends Composite implements SessionRestorer
{
	/**
	 * A bucket is listed by its files collection minus this suffix, e.g. "fs.files" gives "fs".
	 */
	private static final String FILES_SUFFIX = ".files";

	/**
	 * Decides the layout and which collection names loadNames keeps; with NONE there is no name
	 * dropdown at all.
	 */
	private final ObjectType type;
	private final Optional<Runnable> onChange;
	private final Combo databaseCombo;
	private final Combo nameCombo;
	/**
	 * Replaced by setConnection; while it is null or not connected, both lists stay empty.
	 */
	private ServerConnection connection;

	private BucketSelector(Composite parent, ServerConnection connection, String database, String name, ObjectType type,
			Optional<Runnable> onChange)
	{
		super(parent, SWT.NONE);
		this.type = type;
		this.onChange = onChange;
		this.connection = connection;
		// Two columns hold the database label and dropdown; four also fit the name label and
		// dropdown on the same row.
		setLayout(new GridLayout(type == ObjectType.NONE ? 2 : 4, false));
		new Label(this, SWT.NONE).setText("Database:");
		databaseCombo = new Combo(this, SWT.DROP_DOWN);
		databaseCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Names are reloaded before the callback runs, so the callback sees the list for the new
		// database.
		databaseCombo.addListener(SWT.Selection, e -> {
			loadNames();
			changed();
		});
		if (type == ObjectType.NONE)
		{
			// Every method that touches nameCombo checks for null because of this case.
			nameCombo = null;
		}
		else
		{
			new Label(this, SWT.NONE).setText(type == ObjectType.BUCKET ? "Bucket:" : "Collection:");
			nameCombo = new Combo(this, SWT.DROP_DOWN);
			nameCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			nameCombo.addListener(SWT.Selection, e -> changed());
		}
		// loadNames reads the database dropdown's text, so the database must be set before the
		// names are loaded and the name chosen.
		loadDatabases();
		setSelectedDatabase(database);
		loadNames();
		setSelectedCollection(name);
	}

	/**
	 * Rebuilds the bar from its saved state; the context gives the parent composite and the tab's connection.
	 */
	BucketSelector(DatabaseInfoBar state, TabContext context)
	{
		// objectType must be an ObjectType constant name, as saveState writes it, or valueOf
		// throws; a restored bar has no change callback.
		this((Composite) context.get("parent"), (ServerConnection) context.get("connection"), (String) state.get("database"),
				(String) state.get("name"), ObjectType.valueOf((String) state.get("objectType")), Optional.empty());
	}

	public static BucketSelector create(Composite parent, ServerConnection connection, String database, String name,
			ObjectType type, Optional<Runnable> onChange)
	{
		return new BucketSelector(parent, connection, database, name, type, onChange);
	}

	private void changed()
	{
		onChange.ifPresent(Runnable::run);
	}

	private void loadDatabases()
	{
		// The text is saved before setItems and restored after it, so a typed or chosen name
		// survives a reload even if the server no longer lists it.
		String selected = databaseCombo.getText();
		databaseCombo.setItems(read(() -> connection.getDatabaseNames()));
		databaseCombo.setText(selected);
	}

	private void loadNames()
	{
		if (nameCombo == null)
		{
			return;
		}
		String selected = nameCombo.getText();
		String database = getSelectedDatabase();
		List<String> names = new ArrayList<>();
		// With no database chosen, the server is not asked and the name list is emptied.
		if (!database.isEmpty())
		{
			for (String collection : read(() -> connection.getCollectionNames(database)))
			{
				// Buckets keep only ".files" collections, trimmed to the bucket name; collections
				// leave out names starting with "system.", so "system.views" is skipped.
				if (type == ObjectType.BUCKET && collection.endsWith(FILES_SUFFIX))
				{
					names.add(collection.substring(0, collection.length() - FILES_SUFFIX.length()));
				}
				else if (type == ObjectType.COLLECTION && !collection.startsWith("system."))
				{
					names.add(collection);
				}
			}
		}
		names.sort(String.CASE_INSENSITIVE_ORDER);
		nameCombo.setItems(names.toArray(new String[0]));
		nameCombo.setText(selected);
	}

	/**
	 * Returns an empty array when the connection is null or not connected, or when listing throws
	 * a MongoException, which is logged as a warning.
	 */
	private String[] read(java.util.function.Supplier<List<String>> names)
	{
		if (connection == null || !connection.isConnected())
		{
			return new String[0];
		}
		try
		{
			return names.get().toArray(new String[0]);
		}
		catch (MongoException e)
		{
			Logger.warn("Cannot list the names of {}: {}", connection.getDisplayName(), e.getMessage());
			return new String[0];
		}
	}

	public void setConnection(ServerConnection connection)
	{
		this.connection = connection;
		refreshSelection();
	}

	/**
	 * The item count applies to the database dropdown only.
	 */
	public void setConnection(ServerConnection connection, int visibleItems)
	{
		databaseCombo.setVisibleItemCount(visibleItems);
		setConnection(connection);
	}

	/**
	 * Reads the lists again from the server, keeping what is chosen.
	 */
	public void refreshSelection()
	{
		loadDatabases();
		loadNames();
	}

	public void reload(ServerConnection connection)
	{
		setConnection(connection);
	}

	public String getSelectedDatabase()
	{
		return databaseCombo.getText().trim();
	}

	public String getDatabaseName()
	{
		return getSelectedDatabase();
	}

	public void setSelectedDatabase(String database)
	{
		// Null becomes an empty text, which leaves the name list empty.
		databaseCombo.setText(database == null ? "" : database);
		loadNames();
	}

	public void setDatabase(String database)
	{
		setSelectedDatabase(database);
	}

	/**
	 * Unlike the connection overload, this item count sets the name dropdown.
	 */
	public void setDatabase(String database, int visibleItems)
	{
		if (nameCombo != null)
		{
			nameCombo.setVisibleItemCount(visibleItems);
		}
		setSelectedDatabase(database);
	}

	public String getSelectedCollection()
	{
		// Returns an empty string when the bar has no name dropdown.
		return nameCombo == null ? "" : nameCombo.getText().trim();
	}

	public String getBucketName()
	{
		return getSelectedCollection();
	}

	public void setSelectedCollection(String name)
	{
		if (nameCombo != null)
		{
			nameCombo.setText(name == null ? "" : name);
		}
	}

	public void setBucket(String bucket)
	{
		setSelectedCollection(bucket);
	}

	@Override
	public SettingsMap saveState()
	{
		DatabaseInfoBar state = new DatabaseInfoBar();
		state.put("database", getSelectedDatabase());
		state.put("name", getSelectedCollection());
		state.put("objectType", type.name());
		return state;
	}
}
