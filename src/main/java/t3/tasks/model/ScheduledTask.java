package t3.tasks.model;

/**
 * A task that can be run by hand or on a schedule.
 */
public interface ScheduledTask {

	/**
	 * The kind of task, e.g. an export or an import.
	 */
	String getType();
}
