/*
 * Polls a running analysis on its own thread and hands the processed and total counts to the owner
 * for display. It stops once the thread is interrupted or the task is finished, cancelled or done.
 */
package app.schema.analysis;

import java.util.concurrent.FutureTask;

import app.schema.analysis.query.SchemaAnalysisTask;
import app.analysis.ui.AnalysisView;

class ProgressMonitor implements Runnable
{
	private final SchemaAnalysisTask analysis;
	private final FutureTask future;
	private final AnalysisView view;
	final SchemaAnalyzer owner;
	
	ProgressMonitor(SchemaAnalyzer owner,
					AnalysisView view,
					SchemaAnalysisTask analysis,
					FutureTask future)
	{
		this.owner = owner;
		this.analysis = analysis;
		this.future = future;
		this.view = view;
	}

	@Override
	public void run()
	{
		try
		{
			// The first report comes 250 ms after start, then one every 500 ms.
			Thread.sleep(250);

			while (   !Thread.currentThread().isInterrupted()
				   && !analysis.isFinished() 
				   && !future.isCancelled() 
				   && !future.isDone())
			{
				owner.notifyProgress(analysis, view);
				
				// wait
				Thread.sleep(500);
			}
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag for whoever owns the thread; run then returns.
			Thread.currentThread().interrupt();
		}
	}
	
}
