/*
 * Starts schema analyses on background threads and turns selected schema nodes into MongoDB
 * filters that are passed to the inherited query handler. Each analysis gets four parts: a task, a
 * cancel-aware future registered under its view in activeFutures, a listener that reports back
 * through the shell's display, and a monitor thread that polls the task for progress.
 */
package app.schema.analysis;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.schema.AnalysisSource;
import t3.schema.DocumentSelection;
import app.schema.analysis.query.QueryBuilder;
import app.schema.analysis.query.SchemaAnalysisTask;
import t3.schema.model.AnalysisRequest;
import t3.schema.model.FieldNode;
import t3.schema.model.SchemaNode;
import app.analysis.ui.AnalysisBase;
import app.analysis.ui.AnalysisView;
import app.analysis.ui.FilterProvider;
import app.utils.BsonJsonConverter;
import app.utils.NamedThread;
import t3.utils.connman.ConnectionManager;
import t3.utils.widgets.DisplayDpi;
import t3.utils.tabfolder.support.DockManager;

public class SchemaAnalyzer extends AnalysisBase
{
	public SchemaAnalyzer(ConnectionManager connectionManager)
	{
		super(connectionManager);
	}
	

	@Override
	public void startAnalysis(AnalysisView analysisView,
								Shell parentShell,
								AnalysisSource source, 
								String query,
								String querySort, 
								DocumentSelection selection,
								int limit,
								boolean summaryMode)
	{
		// A missing shell, view or source starts nothing; only the missing source is logged.
		if (parentShell == null)
		{
			return;
		}
		
		if (analysisView == null)
		{
			return;
		}	
		
		if (source == null)
		{
			Logger.warn("Tried to start an analysis without a source");
			return;
		}
		
		Display display = parentShell.getDisplay();
				
		// The listener gets the shell's display so the task's completion callbacks can post their
		// work to the UI thread.
		UiAnalysisListener listener = new UiAnalysisListener(this, analysisView, display, parentShell);
		
		SchemaAnalysisTask analysisTask = new SchemaAnalysisTask(source, 
																 query, 
																 querySort, 
																 selection, 
																 limit, 
																 summaryMode,
																 listener);
		// The task is both the runnable and the cancel target, so AnalysisFuture.cancel can flag
		// it directly.
		AnalysisFuture analysisFuture = new AnalysisFuture(this, analysisTask, null, analysisTask);
		
		// Registered before either thread starts, so the future is already filed under the view
		// while the analysis runs.
		synchronized(activeFutures)
		{
			activeFutures.put(analysisView, analysisFuture);
		}
		
		Thread analysisThread = new NamedThread(analysisFuture, "analysisTask");
		analysisThread.start();
		
		// The monitor also gets the future, so it stops polling once the future is cancelled or
		// done.
		ProgressMonitor monitor = new ProgressMonitor(this, analysisView, analysisTask, analysisFuture);
		Thread progressMonitorThread = new NamedThread(monitor, "Analysis Progress Monitor");
		progressMonitorThread.start();
	}


	@Override
	public void queryNode(AnalysisRequest analysisRequest,
							SchemaNode node,
							Optional<FilterProvider> filterProvider,
							DockManager dockManager)
	{
		// Without a handler there is nowhere to send a query, so none is built.
		if (queryHandler == null)
		{
			return;
		}
		
		// Yields null for a null node or a malformed type-summary path, and an empty document for
		// a root field.
		Document documentQuery = QueryBuilder.buildQuery(analysisRequest, node, filterProvider);
		
		queryHandler.accept(analysisRequest,
							BsonJsonConverter.toFilter(documentQuery),
							dockManager);
	}


	@Override
	public void queryMissingField(AnalysisRequest analysisRequest,
								 FieldNode node,
								 DockManager dockManager)
	{
		if (queryHandler == null)
		{
			return;
		}
		
		// Example: path "a.b" with an existing query {x: 1} gives {$and: [{x: 1}, {"a.b":
		// {$exists: false}}]}; with an empty query the $exists filter is used alone.
		Document missingFieldFilter = new Document(node.getPath(), 
											   new Document("$exists", false));		
		
		Document combinedFilter = missingFieldFilter;
		
		Object querySetting = analysisRequest.getQuery();
		
		// Only a Document query is combined; a query of any other type is ignored.
		if (querySetting instanceof Document)
		{
			Document existingQuery = (Document)querySetting;
			
			if (!existingQuery.isEmpty())
			{
				List<Document> andClauses = new ArrayList<>();
				andClauses.add(existingQuery);
				andClauses.add(missingFieldFilter);
				combinedFilter = new Document("$and", andClauses);
			}
		}
		
		queryHandler.accept(analysisRequest,
							BsonJsonConverter.toFilter(combinedFilter),
							dockManager);
	}

	/**
	 * Notifies the progress to the given view if the view exists
	 */
	final void notifyProgress(SchemaAnalysisTask analysis, AnalysisView view)
	{
		// Both counts are read on the calling thread, so the UI update shows this snapshot rather
		// than values read later.
		int processedDocuments = analysis.getProcessed();
		long totalDocuments = analysis.getTotal();
		
		Display display = Display.getDefault();
				
		Runnable updateTask = () ->
		{
			// The view may be closed between posting and running, so a disposed view is skipped.
			if (DisplayDpi.isDisposed(view))
			{
				return;
			}
			
			view.updateProgress(processedDocuments, totalDocuments);
			
		};		
		
		display.asyncExec(updateTask);			
	}
	
}
