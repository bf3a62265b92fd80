/*
 * Timer task that reports tab-restore progress: each run switches to the UI thread, counts the
 * tabs that already have content, and updates the dock manager's label and progress bar.
 */
package t3.utils.tabfolder.support;

import java.util.Arrays;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Composite;

import t3.utils.session.SessionRestorer;
import t3.utils.widgets.DisplayDpi;

class RestoreTabsTask extends TimerTask {
	final DockManager owner;
	private int restoredCount = 0;
	final Composite composite;

	RestoreTabsTask(DockManager dockManager2, Composite composite) {
		this.owner = dockManager2;
		this.composite = composite;
	}

	@Override
	public void run() {
		DisplayDpi.getDisplay().syncExec(() -> {
			if(owner.restoreProgress.isDisposed())
				return;
			if(owner instanceof SessionRestorer) {
				// The total is kept as a running maximum, so the shown denominator never shrinks
				// between runs.
				restoredCount = Math.max(this.restoredCount, this.owner.countItems());
				final int tabsReady = (int)Arrays.stream(owner.getAllTabs())
					.filter(tab -> tab.getTabControl() != null)
					.count();

				owner.restoreLabel.setText("Restoring tabs (" + tabsReady + " / " + restoredCount + ")");
				int selection = 0;
				// Example: 3 ready of 8 gives round(300 / 8.0) = 38 percent; a total of zero keeps
				// 0 and avoids dividing by zero.
				if(restoredCount > 0)
					selection = (int)Math.round(((double)(100 * tabsReady)) / restoredCount);
				owner.restoreProgress.setSelection(selection);
				composite.layout(true, true);
			}
		});
	}
}
