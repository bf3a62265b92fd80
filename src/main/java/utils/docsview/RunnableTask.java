package utils.docsview;

/**
 * A {@link TaskRunnable} around a plain Runnable: it runs once, unless cancelled before it starts.
 */
class RunnableTask implements TaskRunnable {

	private final Runnable runnable;
	private volatile boolean cancelled;
	private volatile boolean finished;

	RunnableTask(Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void run() {
		try {
			// Cancelling after the start does not stop a run that is already going.
			if (!cancelled) {
				runnable.run();
			}
		} finally {
			// Marked finished even if the runnable throws or was cancelled before it started.
			finished = true;
		}
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public void cancel() {
		cancelled = true;
	}
}
