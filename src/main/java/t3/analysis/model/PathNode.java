package t3.analysis.model;

import t3.schema.model.SchemaNode;

/**
 * A node of the explorer tree that knows its parent node, so a path leads to it from the collection.
 */
public abstract class PathNode extends AnalysisNode {
	private final PathNode parentNode;

	protected PathNode(PathNode parentNode, SchemaNode schemaNode) {
		super(schemaNode);
		this.parentNode = parentNode;
	}

	public PathNode getParentNode() {
		return parentNode;
	}

	public abstract boolean hasChildNodes();

	/**
	 * The share of the analyzed documents in which the node occurs, from 0 to 1.
	 */
	public double getGlobalProbability() {
		// The product of probabilities up the chain. For example, a type seen in 0.8 of a field's
		// occurrences, where the field is in 0.5 of documents, gives 0.4.
		return parentNode == null ? getProbability() : getProbability() * parentNode.getGlobalProbability();
	}
}
