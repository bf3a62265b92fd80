/*
 * Diff view for the action preview whose refresh reruns the preview job through ActionPreviewTab.
 * When the job finishes, the view is replaced by a new one built by showConflicts.
 */
package t3.restore.conflicts;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import t3.compare.ui.diff.DiffView;
import t3.restore.EditorSupportBase;
import app.history.ui.HistoryItem;
import app.sync.job.JobContext;
import app.secure.store.StoreException;
import app.utils.CancelledException;
import t3.utils.connman.ServerConnection;
import utils.docsview.DocsViewStyle;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.DisplayDpi;

class ConflictPreviewView extends DiffView {

	final ActionPreviewTab preview;
	final HistoryItem action;
	
	ConflictPreviewView(ActionPreviewTab preview, 
			Composite parent, DocsViewStyle style, 
			ServerConnection c, boolean allowRevert,
			boolean onDemand, JobContext scanResult, HistoryItem action) throws StoreException {
		
		super(parent, style, c, allowRevert, onDemand, scanResult);
		this.preview = preview;
		this.action = action;
	}
	
	/**
	 * With no action, it shows an info dialog and starts nothing.
	 */
	@Override
	public void refresh() {
		
		if (action == null) {
			MessageDialogs.showInfo(getShell(), "No action is selected", "Please select an action from the list to see conflicts.");
			return;
		}
		
		HistoryItem action = this.action;
		// handle returns null, so the future passed to execute always completes normally, even if
		// the job failed.
		EditorSupportBase.execute(() -> preview.startCalculation(action)
				.handle((JobContext r, Throwable ex) -> {
			
			if (ex == null) {
				// Result listeners run before the diff is rebuilt, on the thread that completes
				// the future.
				preview.resultListeners.forEach((Consumer<Consumer>) w -> w.accept(r));
				DisplayDpi.asyncExec(() -> preview.showConflicts(r, action));
				
			} else {
				// A CancelledException is dropped silently, so stopping a scan shows no error
				// dialog.
				if (!(ex instanceof CancelledException)) {
					DisplayDpi.asyncExec(() -> MessageDialogs.showError(getShell(), "Error", ex));
				}
			}
			
			return null;
		}), getShell());
	}
	
}
