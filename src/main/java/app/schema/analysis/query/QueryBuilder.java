/*
 * Translates a node of an analysed schema tree into a MongoDB filter for documents that match that
 * node's path and type. buildQuery walks the node's path list from the third entry and builds a
 * dotted key. Along the way it collects conditions for array levels and sets a base condition from
 * the last entry. It then ANDs these with the request's own query. Two static helpers build the
 * $or filters used when the leaf value is itself an array.
 */
package app.schema.analysis.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.schema.model.AnalysisRequest;
import t3.schema.model.FieldNode;
import t3.schema.model.NumberNode;
import t3.schema.model.SchemaNode;
import t3.schema.model.ValueNode;
import app.analysis.ui.FilterProvider;
import app.utils.BsonJsonConverter;
import app.utils.document.FieldType;

public class QueryBuilder
{

	
	private QueryBuilder()
	{
		super();
	}
	
		
	/**
	 * Path "tags" gives {$or: [{tags: {$size: 0}}, {tags: {$elemMatch: {$exists: true}}}]},
	 * matching an empty array or one with an existing element.
	 */
	private static Document nonEmptyArrayFilter(String path)
	{
		Document existsFilter = new Document("$exists", true);

		Document elementMatchFilter = new Document(path, new Document("$elemMatch", existsFilter));			
		
		Document isEmptyFilter = new Document(path, new Document("$size", 0));
		
		List<Document> orClauses = new ArrayList<>();
		orClauses.add(isEmptyFilter);
		orClauses.add(elementMatchFilter);
		
		
		Document filter = new Document("$or", orClauses);
					
		return filter;
		
	}
	
	/**
	 * Like nonEmptyArrayFilter, but it tests for an element at position 0 through the "path.0"
	 * key; it is used when the value's parent field is flagged as an array.
	 */
	private static Document nonEmptyArrayByIndexFilter(String path)
	{
		Document existenceFilter = new Document(path + ".0", new Document("$exists", true));
		
		Document isEmptyFilter = new Document(path, new Document("$size", 0));
		
		List<Document> orClauses = new ArrayList<>();
		orClauses.add(isEmptyFilter);
		orClauses.add(existenceFilter);
		
		Document filter = new Document("$or", orClauses);
		
		return filter;
	}
	
	public static Document buildQuery(AnalysisRequest analysisRequest,
							SchemaNode node,
							Optional<FilterProvider> filterProvider)
	{
		// A null node yields a null filter.
		if (node == null)
		{
			return null;
		}
		
		// The root stands for whole documents, so its filter is the empty document, which matches
		// everything.
		if (node instanceof FieldNode && ((FieldNode)node).isRoot())
		{
			return new Document();
		}
		
		// The loop reads this list as a path: entries before index 2 are skipped, and the last
		// entry is the leaf that sets the base filter.
		List<SchemaNode> ancestors = node.getChildren();
				
		StringBuilder keys = new StringBuilder();
				
		Document filter = null;
		
		// Set only for values of the _id field of top-level documents, whose leaf filter then
		// omits the not-an-array clause.
		boolean skipArrayCheck = false;
		
		// Conditions from array levels along the path, ANDed with the base filter after the loop.
		List<Document> additionalClauses = new ArrayList<>();
		
		int nodesToProcess = ancestors.size();
		
		if (node instanceof ValueNode)
		{
			ValueNode valueNode = (ValueNode)node;
			
			FieldNode parentField = valueNode.getParentField();
			
			if (parentField != null)
			{
				if (parentField.getName().equals("_id"))
				{
					FieldNode parentObject = parentField.getParent();
					
					if (parentObject != null)
					{
						if (parentObject.isRoot())
						{
							// Since we are querying the IDs of top level documents
							// it's unnecessary to check that the field is an array
							skipArrayCheck = true;
						}
					}				
				}
			}
		}
		
		
		for (int index=2 ; index < nodesToProcess; index++)
		{
			boolean isLeaf = index + 1 == nodesToProcess;
			
			SchemaNode currentNode = ancestors.get(index);
			
			if (currentNode instanceof FieldNode)
			{
				FieldNode fieldNode = (FieldNode)currentNode;
				
				// A dot is inserted only between keys, so keys "a" then "b" build "a.b".
				if (keys.length() > 0)
				{
					if (fieldNode.isIndexed())
					{
						String name = fieldNode.getKey();
						
						// Only numeric keys of indexed fields add a clause: the path built so far
						// must have no element matching {$exists: true}.
						if (name.matches("[0-9]+"))
						{
							Document existsFilter = new Document("$exists", true);
							Document elemMatchFilter = new Document("$elemMatch", existsFilter);
							Document notElemMatchFilter = new Document("$not", elemMatchFilter);
							
							additionalClauses.add(new Document(keys.toString(), notElemMatchFilter));
						}
					}
					else if (fieldNode.isArray())
					{
						// Unwound arrays add nothing; other arrays require an existing element at
						// the path built so far.
						if (!fieldNode.isUnwound())
						{					
							Document existsFilter = new Document("$exists", true);
							Document query = new Document("$elemMatch", existsFilter);
							
							additionalClauses.add(new Document(keys.toString(), query));
						}
					}
					else if (fieldNode.isElementTypeSummary())
					{
						// Advance to the next node
						index++;
						
						// The type summary must be followed by exactly one final entry, and that
						// entry must be a ValueNode; any other shape logs a warning and yields
						// null.
						if (index >= nodesToProcess)
						{
							Logger.warn("missing elements type summary");
							return null;
						}
						
						if (index + 1 != nodesToProcess)
						{
							Logger.warn("element type summary is not last node");
							return null;
						}
						
						if (!(ancestors.get(index) instanceof ValueNode))
						{
							Logger.warn("element type summary is not an instance node: " + ancestors.get(index).getClass());
							return null;
						}
						
						ValueNode valueNode = (ValueNode)ancestors.get(index);
						
						// Keyed on the path built so far, without the summary field's own key:
						// with keys "a", the filter is {a: {$type: id}}.
						Document typeFilter = new Document("$type", valueNode.getFieldType().getMongoTypeId());
						
						// Prepend the last field as the base condition
						// before the $and and $or clauses
						filter = new Document(keys.toString(), typeFilter);
						
						// Leaving the loop here skips the leaf handling below.
						break;
					}					
						
					keys.append(".");
				}
				
				keys.append(fieldNode.getKey());		
							
				if (isLeaf)
				{
					// Prepend the last field as the base condition
					// before the $and and $or clauses
					filter = new Document(keys.toString(), new Document("$exists", true));
				}
				
			}
			else if (currentNode instanceof ValueNode)
			{
				ValueNode valueNode = (ValueNode)currentNode;
				
				if (isLeaf)
				{
					// Array leaves use the helper filters instead of type clauses, chosen by
					// whether the parent field is flagged as an array.
					if (valueNode.getFieldType() == FieldType.ARRAY)
					{
						FieldNode parentField = valueNode.getParentField();
						
						if (parentField != null)
						{
							if (parentField.isArray())
							{
								filter = nonEmptyArrayByIndexFilter(keys.toString());
							}
							else
							{
								filter = nonEmptyArrayFilter(keys.toString());
							}
						}
					}
					else
					{
						List<Document> clauses = new ArrayList<>();
						
						if (valueNode instanceof NumberNode)
						{
							// All four numeric type ids are accepted, so a single NumberNode
							// matches any of those stored number types.
							List<Document> typeFilters = new ArrayList<>();
														
							typeFilters.add(new Document(keys.toString(), new Document("$type", FieldType.NUMBER.getMongoTypeId())));
							typeFilters.add(new Document(keys.toString(), new Document("$type", FieldType.NUMBER_LONG.getMongoTypeId())));
							typeFilters.add(new Document(keys.toString(), new Document("$type", FieldType.NUMBER_DECIMAL.getMongoTypeId())));
							typeFilters.add(new Document(keys.toString(), new Document("$type", FieldType.NUMBER_INT.getMongoTypeId())));
							
							Document combinedTypeFilter = new Document("$or", typeFilters);
							
							clauses.add(combinedTypeFilter);
						}
						else
						{					
							clauses.add(new Document(keys.toString(), new Document("$type", valueNode.getFieldType().getMongoTypeId())));
						}
						
						// Omitted only for _id values of top-level documents.
						if (!skipArrayCheck)
						{
							// The value node may be a member of an array
							Document existsFilter = new Document("$exists", true);
							Document elemMatchFilter = new Document("$elemMatch", existsFilter);
							Document notElemMatchFilter = new Document("$not", elemMatchFilter);
							
							clauses.add(new Document(keys.toString(), notElemMatchFilter));				
						}
						
						if (filterProvider.isPresent())
						{
							FilterProvider provider = filterProvider.get();
							// The provider's filter for the same path joins the AND, narrowing the
							// match further.
							Document fieldFilter = provider.buildFilter(keys.toString());
							clauses.add(fieldFilter);
						}
						
						filter = new Document("$and", clauses);
					}			
				}		
			}		
		}

		if (!additionalClauses.isEmpty())
		{
			// The base filter goes first, e.g. {$and: [base, {a: {$elemMatch: {$exists: true}}}]}.
			additionalClauses.add(0, filter);
			filter = new Document("$and", additionalClauses);
		}
		
		Object querySetting = analysisRequest.getQuery();
		
		if (querySetting instanceof Document)
		{
			Document existingQuery = (Document)querySetting;
			
			// An empty query, or one that is not a Document, leaves the filter unwrapped.
			if (!existingQuery.isEmpty())
			{
				// Wrap the existing query and the builtin query
				// in an $and clause
				
				List<Document> andClauses = new ArrayList<>();
				
				andClauses.add(existingQuery);
				andClauses.add(BsonJsonConverter.orEmpty(filter));
							
				filter = new Document("$and", andClauses);
			}
		}
		
		Logger.debug(BsonJsonConverter.toJson(filter));
		
		return filter;		
	}
	
	
}
