/*
 * Timer task that refreshes the extractor view, posting the refresh to the UI thread because timer
 * tasks run on the timer's own thread.
 */
package t3.eldanex.gui.fieldtree;

import java.util.TimerTask;

import t3.utils.widgets.DisplayDpi;

class DelayedRefreshTask extends TimerTask {
	final ExtractorView extractorView;

	DelayedRefreshTask(ExtractorView extractorView) {
		this.extractorView = extractorView;
	}

	@Override public void run() {
		DisplayDpi.runOnUiThread(() -> extractorView.refresh());
	}
}
