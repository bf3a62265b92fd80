/*
 * Runs one schema analysis. It reads a selection of documents from a collection and grows the
 * request's schema tree from each field and array element it meets, then reports the outcome to a
 * listener. run parses the query and sort texts, then picks documents either by find with sort and
 * skip or by a $sample aggregation. It walks each document through a deque of PendingNode items
 * using collectFields and collectElements. total, processed and finished are volatile because a
 * monitor thread reads them during the run, and cancelled is set from other threads through
 * requestCancel.
 */
package app.schema.analysis.query;

import com.mongodb.AggregationOptions;
import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;
import com.mongodb.MongoSocketException;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import eldanex.gui.MainWindow;
import t3.schema.AnalysisSource;
import t3.schema.DocumentSelection;
import t3.schema.model.AnalysisRequest;
import t3.schema.model.ContainerNode;
import t3.schema.model.FieldNode;
import t3.schema.model.ObjectNode;
import t3.schema.model.SchemaNode;
import t3.schema.model.ValueNode;
import t3.schema.model.ValueTracker;
import t3.utils.mongo.DocumentConverter;
import t3.utils.codec.parse.json.DocumentParser;
import t3.eldanex.mongodb.app.ConnectionRegistry;
import t3.utils.connman.ServerConnection;
import app.utils.document.FieldType;
import t3.utils.mongo.aggregation.AggregationUtil;
import t3.utils.errors.ParseFailure;

public class SchemaAnalysisTask implements Runnable 
{
	private final AnalysisRequest request; 
	/**
	 * Work queue for the current document; entries are pushed to and taken from the front, so
	 * nested values are explored depth-first.
	 */
	private final ArrayDeque<PendingNode> pending = new ArrayDeque<>();
	/**
	 * Nodes already marked in the current document; it is cleared before each document.
	 */
	private final HashSet<SchemaNode> visited = new HashSet<>();
	/**
	 * Documents expected in this run, capped at the limit for limited selections.
	 */
	private volatile long total = 0;
	private volatile int processed = 0;
	private final ServerConnection connection;
	private final DocumentSelection selection;
	private final String query;
	private final String sortCriteria;
	private final long limit;
	private final boolean summaryMode;
	private final AnalysisListener listener;
	private volatile boolean finished = false;
	
	/**
	 * Records the values seen for each node
	 */
	private final ValueTracker valueRecorder = new ValueTracker();
	
	/**
	 * Set when the analysis is cancelled
	 */
	private volatile boolean cancelled = false;
	
	
	public SchemaAnalysisTask(AnalysisSource source,
						 String query,
						 String sortCriteria,
						 DocumentSelection selection,
						 int limit,
						 boolean summaryMode,
						 AnalysisListener listener)
	{
		// Resolved eagerly, so a source with neither a connection nor an id fails here with
		// IllegalArgumentException, before any thread starts.
		this.connection = resolveConnection(source);
		this.query = query;
		this.sortCriteria = sortCriteria;
		this.selection = selection;
		this.limit = limit;
		this.summaryMode = summaryMode;
		this.listener = listener;
		
		this.request = new AnalysisRequest(source);		
	
		request.setLimit(limit);
		request.setSelection(selection);
		request.setSummaryMode(summaryMode);

	}


	@Override
	public void run()
	{
		request.setStartTime(new Date());
		
		MongoDatabase database = connection.getDatabase(request.getDatabaseName());

		MongoCollection<Document> collection = database.getCollection(request.getCollectionName());
		
		boolean aborted = false;
		
		DocumentParser parser = new DocumentParser();
		
		Document queryDocument;
		
		try
		{		
			// A parse failure is reported through onFailed and ends the run before any document is
			// read.
			queryDocument = DocumentConverter.toDocument(parser.parseJson(query, false));
			
			Logger.debug(queryDocument.toString());
			
			request.setQuery(queryDocument);
			request.getCriteria().setQueryText(query);
		}
		catch(ParseFailure e)
		{
			String displayMessage = describeSource() + " : Invalid JSON in query criteria!";
			
			request.setEndTime(new Date());
			
			listener.onFailed(request, displayMessage, e);
			return;
		}	
		
		Document sort;
		
		// Random sampling never sorts, so the sort text is not parsed.
		if (selection == DocumentSelection.RANDOM_DOCS)
		{
			// Don't bother parsing unused sort criteria
			sort = new Document();
		}
		else
		{		
			try
			{
				sort = DocumentConverter.toDocument(parser.parseJson(sortCriteria, false));
			}
			catch(ParseFailure e)
			{
				String displayMessage = describeSource() + " : Invalid JSON in sort criteria!";
				
				request.setEndTime(new Date());
				
				listener.onFailed(request, displayMessage, e);
				return;
			}
		}
		
		Logger.debug(queryDocument.toString());
		
		request.setSortCriteria(sort);				
		request.getCriteria().setSortText(sortCriteria);
		
		try
		{
			// The request's total is the whole collection's count, unlike the local total below,
			// which follows the query and the limit.
			request.setTotal(collection.countDocuments());
						
			final MongoIterable<Document> documents;
			
			if (selection == DocumentSelection.RANDOM_DOCS)
			{
				List<Document> pipeline = new ArrayList<>();
				
				// An empty query adds no $match stage, so sampling draws from the whole
				// collection.
				if (!queryDocument.isEmpty())
				{
					pipeline.add(new Document("$match", queryDocument));
				}
					
				// The sample size is the limit: limit 100 gives {$sample: {size: 100}} after the
				// optional $match.
				Document samplingClause = new Document("size", limit);
				
				Document randomSelectionClause = new Document("$sample", samplingClause);	
				
				pipeline.add(randomSelectionClause);
								
				AggregationOptions options = AggregationOptions.builder()
																.allowDiskUse(true)
																.build();
				
				AggregateIterable<Document> queryResults = collection.aggregate(pipeline);
				
				documents = AggregationUtil.withOptions(queryResults, options);
				
				total = limit;
			}
			else
			{
				final FindIterable<Document> queryResults;
				
				// The sort is applied unless both the query text and the sort text are null.
				if (query == null && sortCriteria == null)
				{
					queryResults = collection.find(queryDocument);
				}
				else
				{
					queryResults = collection.find(queryDocument)
							  		.sort(sort);
				}
				
				total = collection.countDocuments(queryDocument);
				
				processed = 0;

				// Skips to the tail: with 1000 matches and limit 100, skipping 900 leaves the last
				// 100 in sort order.
				if (selection == DocumentSelection.LAST_DOCS && limit < total)
				{
					queryResults.skip((int)(total - limit));
				}				

				documents = queryResults;
			}

			// Caps the progress total at the number of documents that will be read; 1000 matches
			// with limit 100 gives 100.
			if ((selection == DocumentSelection.FIRST_DOCS || 
				 selection == DocumentSelection.LAST_DOCS ||
				 selection == DocumentSelection.RANDOM_DOCS)
				&& limit < total)
			{
				// The total number of documents has been limited
				total = limit;
			}
			
			MongoCursor<Document> cursor = documents.iterator();

			while (cursor.hasNext())
			{
				Document document = cursor.next();
				
				// Checked after fetching each document and before processing it, so a cancel
				// leaves that document unprocessed and marks the run aborted.
				if (Thread.currentThread().isInterrupted() || cancelled)
				{
					Logger.debug("analysis aborted");
					aborted = true;
					break;
				}
				
				// The root node is a document
				request.root.setType(FieldType.OBJECT);
				
				visited.clear();
				
				// Process the root document
				pending.add(new PendingNode(this, document, null, request.root.getValue()));	
				
				// The root entry goes into an empty deque; nested entries are pushed to the front,
				// so each subtree is finished before its later siblings.
				while (!pending.isEmpty())
				{
					PendingNode current = pending.pollFirst();
					
					// A non-null values list marks an array entry; otherwise the entry's document
					// is walked as an object.
					if (current.values != null)
					{
						// It's an array -- process elements
						// current.node will always be an instance node in this case
						collectElements(current.values, (ContainerNode)current.node);						
					}
					else if (current.document != null)
					{
						// It's a document -- process fields
						collectFields(current.document, (ObjectNode)current.node);
					}
				}
				
				// Counted only after the whole document tree has been walked, so progress never
				// includes a partly processed document.
				processed++;
				
				// FIRST and LAST stop after limit documents; RANDOM relies on the $sample size
				// instead.
				if ((selection == DocumentSelection.FIRST_DOCS || 
					 selection == DocumentSelection.LAST_DOCS) && processed >= limit)
				{
					break;
				} 	
			}
			
			cursor.close();
			
			// Reached after a normal end and after a cancel break, so recorded values are flushed
			// in both cases.
			valueRecorder.flush();
		}
		catch(MongoSocketException e)
		{
			// MongoSocketException is a subclass of MongoException and is caught first, so
			// connection faults get their own message.
			String displayMessage = describeSource() + " : Connection error!";
			
			Logger.error(e, displayMessage);
			
			request.setEndTime(new Date());
			
			listener.onFailed(request, displayMessage, e);
			
			return;
		}
		catch(MongoInterruptedException e)
		{
			// An interrupted driver call counts as an abort, not a failure.
			aborted = true;
		}
		catch(MongoException e)
		{
			String displayMessage = describeSource() + " : Database error!";
			
			Logger.error(e, displayMessage);

			request.setEndTime(new Date());
			
			listener.onFailed(request, displayMessage, e);
			return;
		}
		catch(IllegalStateException e)
		{
			String displayMessage = describeSource() + " : Error!";
			
			Logger.error(e, displayMessage);
			
			request.setEndTime(new Date());
			
			listener.onFailed(request, displayMessage, e);
			return;
		}		
		catch(Throwable e)
		{
			// Catch everything else
			
			String displayMessage = describeSource() + " : An error occurred during the analysis!";
			
			Logger.error(e, displayMessage);
			
			request.setEndTime(new Date());
			
			listener.onFailed(request, displayMessage, e);
			
			return;
		}
		finally
		{
			// Runs after every catch, including those that already called onFailed, so finished
			// and the end time are set on each path once the try is entered.
			this.finished = true;
			
			// A cancel seen here turns the run into an abort even if reading reached the end.
			if (cancelled)
			{
				aborted = true;
			}
			
			request.finishRun();
			
			request.setEndTime(new Date());
		}
		
		if (aborted)
		{
			request.finishRun();
			
			request.setAborted(true);
			
			String displayMessage = describeSource() + " : The analysis was aborted";
			
			listener.onAborted(request, displayMessage);		
		}
		else
		{	
			// All done, notify the listener
			listener.onFinished(request);				
		}
	}
		
	
	/**
	 * Builds a message prefix such as "[db.coll@id]" from the request's database, collection and
	 * analysis id.
	 */
	private String describeSource()
	{
		return "[" + request.getDatabaseName() 
					+ "." 
					+ request.getCollectionName() 
					+ "@" 
					+ request.getAnalysisId() + "]";
	}

	
	public boolean isFinished()
	{
		return this.finished;
	}
	
	/**
	 * Each key and its value's type go to getOrAddField on the object node. The returned value
	 * node records the value and, if the value is an object or array, is queued for its own
	 * contents.
	 */
	private void collectFields(Document document, ObjectNode rootNode)
	{
		Set<String> fields = document.keySet();
				
		for (String field : fields)
		{
			Object value = document.get(field);			
			FieldType type = DocumentConverter.getFieldType(value);
		
			ValueNode valueNode = rootNode.getOrAddField(field, type);
			
			valueRecorder.record(valueNode, value);
			
			FieldNode fieldNode = valueNode.getParentField();
			
			// The visited set lets markVisited run at most once per node per document, however
			// often that node is met.
			if (!visited.contains(fieldNode))
			{
				fieldNode.markVisited();
				
				visited.add(fieldNode);
			}
			
			if (!visited.contains(valueNode))
			{
				valueNode.markVisited();
				
				visited.add(valueNode);
			}
			
			if (type == FieldType.OBJECT)
			{
				// push places nested work at the front, so it is handled before siblings queued
				// earlier.
				pending.push(
						new PendingNode(this, (Document)value, 
									null, 
									valueNode));				
			}
			else if (type == FieldType.ARRAY)
			{ 				
				pending.push(
						new PendingNode(this, 
										null,
										(List)value,
										valueNode));
			}		
		}
	}
	
	@SuppressWarnings("unchecked")
	private void collectElements(List values, ContainerNode container)
	{
		// Position of the next element node; it advances only for elements handled outside summary
		// mode.
		int index = 0;
		
		for (Object value : values)
		{
			FieldType type = DocumentConverter.getFieldType(value);
			
			// In summary mode only element types are registered on the container: no element nodes
			// are created, no values are recorded, and nested objects or arrays are not entered.
			if (summaryMode)
			{
				container.registerType(type);
				continue;
			}
			
			
			// Element nodes are keyed by position, so the third element of a list uses index 2.
			ValueNode valueNode = container.addElement(type, index);
			
			valueRecorder.record(valueNode, value);
			
			index++;
			
			if (!visited.contains(valueNode))
			{
				valueNode.markVisited();
				
				// The container is marked together with the element's first visit in a document.
				valueNode.getContainer().markVisited();
				
				visited.add(valueNode);
			}
				
			if (type == FieldType.OBJECT)
			{
				pending.push(
						new PendingNode(this,
										(Document)value,
										null,
										valueNode));
			}
			else if (type == FieldType.ARRAY)
			{			
				pending.push(
						new PendingNode(this,
										null,
										(List)value,
										valueNode));
			}		
		}		
	}
	
	
	private ServerConnection resolveConnection(AnalysisSource source)
	{
		ServerConnection connection; 
		
		Optional<ServerConnection> connectionRef = source.getConnection();
		
		// A directly supplied connection wins; otherwise the id is looked up in the main window's
		// registry, and having neither throws.
		if (connectionRef.isPresent())
		{
			connection = connectionRef.get();
		}
		else
		{
			Optional<UUID> connectionId = source.getConnectionId();
			
			if (!connectionId.isPresent())
			{
				throw new IllegalArgumentException("No valid connection or connection id could be found in 'source'");
			}
			
			ConnectionRegistry connectionManager =  MainWindow.getInstance().getConnectionManager();
			
			connection = connectionManager.getConnection(connectionId.get(), false);
		}
		
		return connection;
	}
	
	
	
	public long getTotal()
	{
		return this.total;
	}

	public int getProcessed()
	{
		return this.processed;
	}

	/**
	 * Only sets the flag; run checks it before each document and again in its finally block.
	 */
	public void requestCancel()
	{
		 cancelled = true;
	}
	

}
