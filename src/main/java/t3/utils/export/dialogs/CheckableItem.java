package t3.utils.export.dialogs;

import java.nio.file.Path;

import app.utils.TriState;
import t3.utils.export.ExportTarget;

/**
 * A database or collection of a BSON dump in the restore tree: its name in the dump, the name it is restored
 * under, and whether it is chosen (MIDDLE: a database with only some of its collections chosen).
 */
abstract class CheckableItem {

	private final String sourceName;
	private final Path source;
	private String name;
	private TriState checkState;

	CheckableItem(String name, Path source, TriState checkState) {
		this.sourceName = name;
		this.name = name;
		this.source = source;
		this.checkState = checkState;
	}

	/**
	 * The name the item is restored under.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The name in the dump.
	 */
	public String getSourceName() {
		return sourceName;
	}

	public boolean isRenamed() {
		return !name.equals(sourceName);
	}

	public Path getSource() {
		return source;
	}

	public TriState getCheckState() {
		return checkState;
	}

	public void setCheckState(TriState checkState) {
		this.checkState = checkState;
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
