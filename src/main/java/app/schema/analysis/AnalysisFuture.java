/*
 * Wraps a schema analysis run so that cancelling the future also raises the task's own cancel
 * flag, which the task checks before each document.
 */
package app.schema.analysis;

import java.util.concurrent.FutureTask;

import org.pmw.tinylog.Logger;

import app.schema.analysis.query.SchemaAnalysisTask;

class AnalysisFuture extends FutureTask<Void>
{
	final SchemaAnalysisTask analysis;
	final SchemaAnalyzer owner;
	
	AnalysisFuture(SchemaAnalyzer owner,
		 			Runnable runnable, 
		 			Void result,
		 			SchemaAnalysisTask analysis)
	{
		super(runnable, result);
		this.owner = owner;
		this.analysis = analysis;
	}
	
	@Override
	public boolean cancel(boolean mayInterruptReady)
	{
		Logger.debug("Cancelling schema analysis");			
		
		// The flag is raised before the base cancel, so the task sees the request even when its
		// thread is not interrupted.
		analysis.requestCancel();
		
		return super.cancel(mayInterruptReady);
	}
	
}
