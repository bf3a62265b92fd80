package t3.utils.export.dialogs;

import java.nio.file.Path;

import app.utils.TriState;
import t3.utils.export.ExportTarget;

/**
 * A database or collection of a BSON dump in the restore tree: its name in the dump (the node's original name), the
 * name it is restored under, and whether it is chosen (MIDDLE: a database with only some of its collections chosen).
 */
abstract class CheckableItem extends ExportNode {

	/**
	 * The dump file or folder becomes the item's source when it is made.
	 */
	CheckableItem(String name, Path source, TriState checkState, ExportNode parent) {
		super(name, checkState, parent);
		addSource(source);
	}

	/**
	 * The name in the dump.
	 */
	public String getSourceName() {
		return getOriginalName();
	}

	public boolean isRenamed() {
		return !isUnchanged();
	}

	/**
	 * Whether the name it is restored under is a valid name.
	 */
	public abstract boolean isValid();

	/**
	 * Whether it is restored as a whole, with all it holds under their own names.
	 */
	public boolean isComplete() {
		return true;
	}

	public abstract ExportTarget getTarget();
}
