package t3.utils.codec.transfer;

import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import t3.utils.codec.transfer.job.TransferJob;
import utils.docsview.JobObserver;
import utils.docsview.ResultSet;

/**
 * Runs transfers in the background and tells their observer when they finish or fail.
 */
public class DocumentCopier {

	/**
	 * Runs the transfer; its result message goes to the observer only where {@code showMessage} is set.
	 */
	public ResultSet copy(TransferJob job, JobObserver observer, boolean showMessage) {
		return run(job, observer, showMessage);
	}

	public ResultSet start(TransferJob job, JobObserver observer) {
		return run(job, observer, true);
	}

	private ResultSet run(TransferJob job, JobObserver observer, boolean showMessage) {
		// The thread never fills this set; the outcome reaches the observer only.
		ResultSet task = new ResultSet(null);
		// Each transfer gets its own thread named after the job, and the call returns before the
		// transfer ends.
		new NamedThread(() -> {
			try {
				String message = job.run();
				// The observer is called on this background thread, not the UI thread.
				observer.onOperationFinished(job.getName(), showMessage ? message : null);
			} catch (Exception e) {
				Logger.error(e, "{} failed", job.getName());
				observer.onOperationFailed(job.getName(), e);
			}
		}, job.getName()).start();
		return task;
	}
}
