/*
 * Stop-button handler that runs the tab's stop handlers, stops its running job, shows its idle
 * panel and stops the spinner.
 */
package t3.restore.conflicts;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StopScanListener extends SelectionAdapter {

	final ScanTab tab;
	
	StopScanListener(ScanTab tab) {
		this.tab = tab;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		
		// Handlers run before the job is stopped, and whether or not a job is running.
		tab.stopHandlers.forEach((Consumer<Runnable>) x -> x.run());
		
		if (tab.task != null && tab.task.isRunning()) {
			tab.task.stop();
		}
		
		tab.showActivePanel();
		tab.spinner.stop();
	}
}
