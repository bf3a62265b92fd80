/*
 * Relays a task's outcome to a view from the analysis thread. Each callback first calls removeView
 * on the analyzer, then, unless the display is disposed, posts the UI work through asyncExec.
 */
package app.schema.analysis;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.schema.analysis.query.AnalysisListener;
import t3.schema.model.AnalysisRequest;
import app.analysis.ui.AnalysisView;
import t3.utils.gui.dialogs.MessageDialogs;

class UiAnalysisListener implements AnalysisListener
{
	final SchemaAnalyzer owner;
	final AnalysisView view;
	final Display display;
	final Shell shell;
	
	UiAnalysisListener(SchemaAnalyzer owner, AnalysisView view, Display display, Shell shell)
	{
		this.owner = owner;
		this.view = view;
		this.display = display;
		this.shell = shell;
	}
	
	@Override
	public void onFinished(AnalysisRequest analysisResult)
	{
		owner.removeView(view);
		
		if (display.isDisposed())
		{
			return;
		}
		
		// Finished and aborted runs are shown the same way; any abort flag is carried on the
		// request itself.
		display.asyncExec(() -> view.showResult(analysisResult));
	}

	@Override
	public void onAborted(AnalysisRequest analysisResult, String errorMessage)
	{
		owner.removeView(view);
		
		if (display.isDisposed())
		{
			return;
		}
		
		display.asyncExec(() -> view.showResult(analysisResult));
	}

	@Override
	public void onFailed(AnalysisRequest analysisResult, String errorMessage, Throwable exception)
	{
		owner.removeView(view);
		
		if (display.isDisposed())
		{
			return;
		}
		
		display.asyncExec(() ->
		{
			// The error dialog needs a live shell; if the shell is gone, neither the dialog nor
			// the result is shown.
			if (shell.isDisposed())
			{
				return;
			}
			
			MessageDialogs.showError(shell, 
									"Analysis failed",
									errorMessage,
									exception);
			
			if (analysisResult == null)
			{
				Logger.error("Analysis failed: result is null");			
			}
			else
			{
				// Whatever the request gathered before the failure is still shown, flagged as
				// failed.
				analysisResult.setFailed(true);
				
				view.showResult(analysisResult);
			}
		});
	}

}
