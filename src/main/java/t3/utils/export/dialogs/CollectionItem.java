package t3.utils.export.dialogs;

import java.nio.file.Path;

import app.utils.NameValidator;
import app.utils.TriState;
import t3.utils.export.ExportTarget;

/**
 * A collection of a BSON dump in the restore tree; it registers with its database as it is made.
 */
class CollectionItem extends CheckableItem {

	private final NodeRegistry database;
	private final Path metadata;

	CollectionItem(String name, NodeRegistry database, Path bsonFile, TriState checkState, Path metadata) {
		// The bson file becomes the source, and the database is the parent node.
		super(name, bsonFile, checkState, database);
		this.database = database;
		this.metadata = metadata;
		// Registering here keeps every collection listed with its database from the moment it
		// exists.
		database.register(this);
	}

	public NodeRegistry getDatabase() {
		return database;
	}

	/**
	 * Whether the dump holds the collection's options and indexes.
	 */
	public boolean hasMetadata() {
		return metadata != null;
	}

	@Override
	public boolean isValid() {
		return NameValidator.validateCollectionName(getName()).isEmpty();
	}

	@Override
	public ExportTarget getTarget() {
		// The target uses the current names, so a rename of the collection or its database changes
		// where it is restored.
		return new ExportTarget(database.getName(), getName(), getSource(), getCheckState());
	}

	@Override
	public String toString() {
		return database.getName() + "." + getName();
	}
}
