package t3.utils.operations.tasks;

/**
 * Work that knows how long its run took.
 */
public interface DurationTask extends Runnable {

	/**
	 * The time the last run took, in milliseconds.
	 */
	long getDuration();
}
