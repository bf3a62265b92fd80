package t3.utils.export;

import java.nio.file.Path;

import app.utils.TriState;

/**
 * Where an item of a dump goes: a database (no collection name) or a collection, read from the source file, with
 * whether it is chosen.
 */
public class ExportTarget {

	private final String databaseName;
	private final String collectionName;
	private final Path source;
	private final TriState state;

	/**
	 * A target that carries no check state.
	 */
	public ExportTarget(String databaseName, String collectionName, Path source) {
		// A null state means the target carries no check state.
		this(databaseName, collectionName, source, null);
	}

	public ExportTarget(String databaseName, String collectionName, Path source, TriState state) {
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.source = source;
		this.state = state;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public Path getSource() {
		return source;
	}

	public TriState getState() {
		return state;
	}

	public boolean isCollection() {
		// A null collection name marks a database target.
		return collectionName != null;
	}

	@Override
	public String toString() {
		// For example, "shop.orders" for a collection, or "shop" for a database.
		return isCollection() ? databaseName + "." + collectionName : databaseName;
	}
}
