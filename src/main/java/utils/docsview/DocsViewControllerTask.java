package utils.docsview;

import org.pmw.tinylog.Logger;

/**
 * Background work of a {@link DocsViewController}: runs {@link #execute()}, logging a failure, and keeps the number
 * of documents it modified and how long it took.
 */
abstract class DocsViewControllerTask implements Runnable {

	protected final DocsViewController controller;
	protected long modifiedCount;
	private long duration;

	DocsViewControllerTask(DocsViewController controller) {
		this.controller = controller;
	}

	public abstract void execute();

	@Override
	public void run() {
		long start = System.currentTimeMillis();
		try {
			execute();
		} catch (RuntimeException e) {
			// The exception is logged and not rethrown, so the thread running this task goes on.
			Logger.error(e);
		} finally {
			// This is in finally, so the duration is recorded even when execute throws.
			duration = System.currentTimeMillis() - start;
		}
	}

	/**
	 * How long the last run took, in milliseconds.
	 */
	public long getDuration() {
		return duration;
	}
}
