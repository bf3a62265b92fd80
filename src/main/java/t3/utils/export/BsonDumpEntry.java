package t3.utils.export;

import java.nio.file.Path;

import app.utils.TriState;

/**
 * A collection found in a mongodump folder: its {@code <collection>.bson[.gz]} file in the folder of its database,
 * and its {@code .metadata.json[.gz]} file when there is one.
 */
public class BsonDumpEntry extends ExportTarget {

	private final Path metadata;

	public BsonDumpEntry(String databaseName, String collectionName, Path bsonFile, Path metadata) {
		// A dump entry is always a collection and always starts checked.
		super(databaseName, collectionName, bsonFile, TriState.TRUE);
		this.metadata = metadata;
	}

	public String getSourceDatabase() {
		return getDatabaseName();
	}

	/**
	 * The folder of the database.
	 */
	public Path getPath() {
		// The bson file sits directly in its database folder, so its parent is that folder.
		return getSource().getParent();
	}

	/**
	 * The metadata file (options and indexes), or null.
	 */
	public Path getMetadata() {
		return metadata;
	}
}
