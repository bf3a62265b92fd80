package t3.analysis.model;

import t3.schema.model.SchemaNode;

/**
 * A node of the schema explorer's tree; it stands for one node of the schema tree an analysis built.
 */
public abstract class AnalysisNode {
	private final SchemaNode schemaNode;
	/**
	 * Starts empty, not null, so the detail pane can show it directly; setComment stores whatever
	 * it is given.
	 */
	private String comment = "";

	protected AnalysisNode(SchemaNode schemaNode) {
		this.schemaNode = schemaNode;
	}

	public SchemaNode getSchemaNode() {
		return schemaNode;
	}

	public abstract String getName();

	/**
	 * The number of documents (or array elements) in which the node occurs.
	 */
	public long getCount() {
		// Read from the schema node on every call.
		return schemaNode.getCount();
	}

	/**
	 * The share of the parent's occurrences in which the node occurs, from 0 to 1.
	 */
	public double getProbability() {
		return schemaNode.getProbability();
	}

	/**
	 * The note the user keeps on the node, empty if none.
	 */
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
