package t3.utils.jobs;

/**
 * Options of a job as the task monitor lists it.
 */
public enum JobFlags {
	/**
	 * The job's progress is added to the end of its details line.
	 */
	ADD_PROGRESS_AT_END
}
