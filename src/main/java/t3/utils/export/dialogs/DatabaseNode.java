package t3.utils.export.dialogs;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import app.utils.NameValidator;
import app.utils.TriState;
import t3.utils.export.ExportTarget;

/**
 * A database of a BSON dump in the restore tree, with its collections.
 */
abstract class DatabaseNode extends CheckableItem {

	private final List<CollectionItem> collections = new ArrayList<>();
	private final List<ExportNode> children = new ArrayList<>();

	DatabaseNode(String name, Path folder, TriState checkState) {
		super(name, folder, checkState, null);
	}

	public List<CollectionItem> getCollections() {
		return collections;
	}

	void register(CollectionItem collection) {
		// Only these collections count in getCollections and isComplete. Nodes added through the
		// other overload are children only.
		collections.add(collection);
		children.add(collection);
	}

	/**
	 * Adds a collection node that was made with this database as its parent.
	 */
	void register(ExportNode collection) {
		children.add(collection);
	}

	@Override
	public List<ExportNode> getChildren() {
		// A copy, so callers cannot change the children.
		return new ArrayList<>(children);
	}

	@Override
	public boolean isValid() {
		return NameValidator.validateDatabaseName(getName()).isEmpty();
	}

	/**
	 * True when every collection is chosen and keeps its name.
	 */
	@Override
	public boolean isComplete() {
		// A database with no collections counts as complete, because allMatch holds on an empty
		// list.
		return collections.stream().allMatch(c -> c.getCheckState() == TriState.TRUE && !c.isRenamed());
	}

	@Override
	public ExportTarget getTarget() {
		return new ExportTarget(getName(), null, getSource(), getCheckState());
	}

	@Override
	public String toString() {
		return getName();
	}
}
