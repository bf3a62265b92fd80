package t3.utils.jobs;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import utils.docsview.JobObserver;
import utils.docsview.ResultSet;

/**
 * A running operation as the job manager lists it: its name, details and progress. It passes every event on to the
 * observer it was made for and leaves the manager when it finishes or fails.
 */
public class Job implements JobObserver {

	private final JobManager manager;
	private final JobObserver observer;
	/**
	 * Maps the message of a finished job before the observer sees it. When it is null, the message
	 * is passed on unchanged.
	 */
	private final Function onMessage;
	private final String name;
	private final Set<JobFlags> flags;
	private final List<String> details;
	/**
	 * Volatile, so a thread that builds the details line sees the latest values set by
	 * onProgressUpdate.
	 */
	private volatile long progress;
	private volatile long max;

	Job(JobManager manager, JobObserver observer, Function onMessage, String name, Set<JobFlags> flags, List<String> details) {
		this.manager = manager;
		this.observer = observer;
		this.onMessage = onMessage;
		this.name = name;
		this.flags = flags;
		this.details = details;
	}

	public String getName() {
		return name;
	}

	/**
	 * The details line: the sub-tasks, with the progress at the end where the job's flags ask for it.
	 */
	public String getDetails() {
		String text = String.join(", ", details);
		// No percentage until a positive max is known, which also keeps the division below from
		// dividing by zero.
		if (flags.contains(JobFlags.ADD_PROGRESS_AT_END) && max > 0) {
			// Multiplied before dividing, in long: progress 30 of max 120 gives "25%", and 1 of 3
			// gives "33%" rather than "0%".
			text = text + (text.isEmpty() ? "" : " ") + (100 * progress / max) + "%";
		}
		return text;
	}

	@Override
	public void onProgressUpdate(long progress, long max) {
		this.progress = progress;
		this.max = max;
		observer.onProgressUpdate(progress, max);
	}

	@Override
	public ResultSet getCurrentTask() {
		return observer.getCurrentTask();
	}

	@Override
	public void setCurrentTask(ResultSet task) {
		observer.setCurrentTask(task);
	}

	@Override
	public void onOperationFinished(String title, String message) {
		// The job is removed before the observer is told, so a monitor refreshed from that
		// callback no longer lists it.
		manager.remove(this);
		// A null result from onMessage reaches the observer as null, not as the text "null".
		Object shown = onMessage != null ? onMessage.apply(message) : message;
		observer.onOperationFinished(title, shown == null ? null : shown.toString());
	}

	@Override
	public void onOperationFailed(String title, Throwable t) {
		manager.remove(this);
		observer.onOperationFailed(title, t);
	}

	/**
	 * Used by JobManager.unregister to find the jobs of one observer.
	 */
	JobObserver getObserver() {
		return observer;
	}

	/**
	 * Collects the parts of a job; {@link #build()} registers it with the manager.
	 */
	public static class Builder {

		private final JobManager manager;
		private JobObserver observer;
		private Function onMessage;
		private String name = "";
		/**
		 * This same set is handed to the job, so a flag added after build() also applies to jobs
		 * already built.
		 */
		private final Set<JobFlags> flags = EnumSet.noneOf(JobFlags.class);
		private List<String> details = List.of();

		Builder(JobManager manager) {
			this.manager = manager;
		}

		public Builder observer(JobObserver observer) {
			this.observer = observer;
			return this;
		}

		public Builder onMessage(Function onMessage) {
			this.onMessage = onMessage;
			return this;
		}

		public Builder name(String name) {
			this.name = name;
			return this;
		}

		public Builder flag(JobFlags flag) {
			flags.add(flag);
			return this;
		}

		public Builder details(String... details) {
			this.details = List.of(details);
			return this;
		}

		public Job build() {
			Job job = new Job(manager, observer, onMessage, name, flags, details);
			// Each call registers a new job, so calling build() twice lists two jobs.
			manager.add(job);
			return job;
		}
	}
}
