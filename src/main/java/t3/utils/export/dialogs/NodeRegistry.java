package t3.utils.export.dialogs;

import java.nio.file.Path;

import app.utils.TriState;

/**
 * A database folder of a mongodump folder; its collections register with it as they are made.
 */
class NodeRegistry extends DatabaseNode {

	NodeRegistry(String name, TriState checkState, Path folder) {
		// The superclass takes the folder before the check state.
		super(name, folder, checkState);
	}
}
