package t3.sharing.team.tree;

/**
 * An item the My Resources model lists at its top level, such as a local repository.
 */
public interface ResourceItem {

	/**
	 * The text shown for the item at the model's top level.
	 */
	String getName();
}
