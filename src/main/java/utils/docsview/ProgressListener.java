package utils.docsview;

/**
 * Receives the progress of a running operation.
 */
public interface ProgressListener {

	/**
	 * Reports the progress reached so far out of the total max.
	 */
	void onProgressUpdate(long progress, long max);
}
