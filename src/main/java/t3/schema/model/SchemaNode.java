package t3.schema.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the schema tree built by an analysis. Field nodes and value (type) nodes alternate:
 * a field holds one value node per type seen, and object and array values hold fields.
 */
public abstract class SchemaNode {
	private final SchemaNode parentNode;
	private long count;

	protected SchemaNode(SchemaNode parentNode) {
		this.parentNode = parentNode;
	}

	public SchemaNode getParentNode() {
		return parentNode;
	}

	/**
	 * Counts one more document in which this node occurs.
	 */
	public void markVisited() {
		count++;
	}

	public long getCount() {
		return count;
	}

	/**
	 * The share of the parent's occurrences in which this node occurs, from 0 to 1.
	 */
	public double getProbability() {
		// The root counts as always present.
		if (parentNode == null) {
			return 1.0;
		}
		long parentCount = parentNode.getCount();
		// A parent never counted gives 0 instead of dividing by zero; 3 of 4 parent occurrences
		// give 0.75.
		return parentCount == 0 ? 0.0 : (double) count / parentCount;
	}

	/**
	 * The nodes from the root field down to this node, this node last.
	 */
	public List<SchemaNode> getChildren() {
		List<SchemaNode> chain = new ArrayList<>();
		for (SchemaNode node = this; node != null; node = node.parentNode) {
			// Inserting at the front puts the root first.
			chain.add(0, node);
		}
		return chain;
	}
}
