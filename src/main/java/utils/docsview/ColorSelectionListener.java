package utils.docsview;

/**
 * A unit of background work that a scheduler can query and cancel; the delay and period say when
 * and how often it runs.
 */
public interface ColorSelectionListener {

	boolean isCancelled();

	boolean isFinished();

	void cancel();

	/**
	 * Together with getPeriod, this tells a scheduler when the work first runs and how often it
	 * repeats.
	 */
	long getDelay();

	long getPeriod();
}
