package utils.docsview;

import org.pmw.tinylog.Logger;

/**
 * Background work of a {@link DocsViewController}: runs {@link #execute()}, logging a failure, and keeps the number
 * of documents it modified.
 */
abstract class DocsViewControllerTask implements Runnable {

	protected final DocsViewController controller;
	protected long modifiedCount;

	DocsViewControllerTask(DocsViewController controller) {
		this.controller = controller;
	}

	public abstract void execute();

	@Override
	public void run() {
		try {
			execute();
		} catch (RuntimeException e) {
			Logger.error(e);
		}
	}
}
