/*
 * A composite holding one wrapping label that lists the selected collections' names. Callers edit
 * the list from getCollections in place and then call refreshData, which fills in a database from
 * the first collection when none is set and relabels. setSelection stores a connection and
 * database and refreshes. getSourceItem turns the connection name, database and first collection
 * into an ItemLabel.
 */
package t3.eldanex.gui.aihelper.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.connman.ServerConnection;
import t3.utils.export.ItemLabel;
import t3.utils.export.collection.CollectionSource;
import t3.utils.widgets.GridDataBuilder;

/**
 * The collections whose fields go into the AI helper's prompt, on the connection of the panel.
 */
class PromptDataPanel extends Composite {

	/**
	 * Order matters: the first entry supplies the default database and the collection named in the
	 * source item.
	 */
	private final List<CollectionSource> collections = new ArrayList<>();
	private final Label collectionsLabel;
	private ServerConnection connection;
	private UUID uuid;
	private String database;

	PromptDataPanel(Composite parent, Object caller, ServerConnection connection, Runnable onChange, Runnable onSourceChange) {
		super(parent, SWT.NONE);
		this.connection = connection;
		collectionsLabel = new Label(this, SWT.WRAP);
		collectionsLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
	}

	void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	void setConnection(ServerConnection connection) {
		this.connection = connection;
	}

	/**
	 * The selected collections; callers change the list in place and then call {@link #refreshData()}.
	 */
	List<CollectionSource> getCollections() {
		return collections;
	}

	void setSelection(ServerConnection connection, String database, String collection) {
		this.connection = connection;
		this.database = database;
		refreshData();
	}

	/**
	 * Shows the selected collections.
	 */
	void refreshData() {
		// The database is only taken from the first collection while none is set, so a database
		// given to setSelection, or taken earlier, is kept after the list changes.
		if (database == null && !collections.isEmpty()) {
			database = collections.get(0).getDatabase();
		}
		// For example, collections orders and users give "Collections: orders, users"; an empty
		// list gives "Collections: ".
		collectionsLabel.setText("Collections: " + collections.stream().map(CollectionSource::getCollection).collect(Collectors.joining(", ")));
		// The parent is asked to lay out again, since the wrapped label may now need more or fewer
		// lines.
		requestLayout();
	}

	/**
	 * Connection, database and the first collection, for the source line.
	 */
	ItemLabel getSourceItem() {
		// The connection name and first collection are read now, so the returned label keeps them
		// if the panel changes later; database is read from the field on each getSchema call
		// instead.
		String connectionName = connection == null ? null : connection.getName();
		String collection = collections.isEmpty() ? null : collections.get(0).getCollection();
		return new ItemLabel() {
			@Override
			public String getSourceName() {
				return connectionName;
			}

			@Override
			public String getDatabaseName() {
				return connectionName;
			}

			@Override
			public String getSchema() {
				return database;
			}

			@Override
			public String getCollectionName() {
				return collection;
			}
		};
	}
}
