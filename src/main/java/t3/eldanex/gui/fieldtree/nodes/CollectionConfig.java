package t3.eldanex.gui.fieldtree.nodes;

import java.util.List;

/**
 * A node of an extraction configuration tree: a field path and the nodes below it.
 */
public interface CollectionConfig {

	String getFieldPath();

	/**
	 * The wildcard lets an implementation return a list of its own node type, as FieldNode does.
	 */
	List<? extends CollectionConfig> getChildren();
}
