/*
 * Diff view for restore conflicts whose refresh reruns the conflict job through
 * RestoreConflictsTab and lets showConflicts replace the view with a new one.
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

class RestoreConflictView extends DiffView {

	final RestoreConflictsTab tab;
	final HistoryItem action;
	
	RestoreConflictView(RestoreConflictsTab tab, 
			Composite parent, DocsViewStyle style, 
			ServerConnection c, boolean allowRevert,
			boolean onDemand, JobContext scanResult, HistoryItem action) throws StoreException {
		
		super(parent, style, c, allowRevert, onDemand, scanResult);
		this.tab = tab;
		this.action = action;
	}
	
	@Override
	public void refresh() {
		
		// With no action, it shows an info dialog and starts nothing.
		if (action == null) {
			MessageDialogs.showInfo(getShell(), "No action is selected", "Please select an action from the list to see conflicts.");
			return;
		}
		
		HistoryItem action = this.action;
		// whenComplete passes the job's result or error through unchanged, so the future given to
		// execute still fails if the job failed.
		EditorSupportBase.execute(() -> tab.startCalculation(action).whenComplete((r, ex) -> {
			
			if (ex == null) {
				tab.resultListeners.forEach((Consumer<Consumer>) w -> w.accept(r));
				DisplayDpi.asyncExec(() -> tab.showConflicts(r, action));
				
			} else {
				// A CancelledException shows no dialog; any other error is posted to the UI thread
				// as an error dialog.
				if (!(ex instanceof CancelledException)) {
					DisplayDpi.asyncExec(() -> MessageDialogs.showError(getShell(), "Error", ex));
				}
			}
		}), getShell());
	}
	
}
