/*
 * One queued step of a document traversal: a nested document or an array's element list, paired
 * with the schema node that receives its contents.
 */
package app.schema.analysis.query;

import java.util.List;

import org.bson.Document;

import t3.schema.model.ValueNode;

class PendingNode
{
	public final Document document;
	public final List values;
	public final ValueNode node;
	final SchemaAnalysisTask owner;
	
	PendingNode(SchemaAnalysisTask owner, Document document, List values, ValueNode node)
	{
		this.owner = owner;
		this.document = document;
		this.values = values;
		this.node = node;
	}
	
}
