package t3.utils.export.source;

import org.eclipse.jface.viewers.StyledString;

/**
 * All documents of a collection.
 */
public class CollectionSource implements DataSource {
	protected final String connectionName;
	protected final String database;
	protected final String collection;

	public CollectionSource(String connectionName, String database, String collection) {
		this.connectionName = connectionName;
		this.database = database;
		this.collection = collection;
	}

	public String getDatabase() {
		return database;
	}

	@Override
	public String describe() {
		return getKind();
	}

	@Override
	public String getLabel() {
		return database + "." + collection;
	}

	@Override
	public StyledString getStyledLabel() {
		return new StyledString(database + ".", StyledString.QUALIFIER_STYLER).append(collection);
	}

	@Override
	public String getQueryText() {
		return "{}";
	}

	@Override
	public String getName() {
		return collection;
	}

	@Override
	public String getKind() {
		return "Collection";
	}

	@Override
	public String getLocation() {
		return connectionName + " > " + database;
	}

	@Override
	public boolean isMultiline() {
		return getQueryText().contains("\n");
	}
}
