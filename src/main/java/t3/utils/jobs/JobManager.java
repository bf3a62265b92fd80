package t3.utils.jobs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import utils.docsview.JobObserver;

/**
 * Keeps the jobs that are running, for a task monitor to list them.
 */
public class JobManager {

	/**
	 * Copy-on-write, so jobs can be added and removed from their own threads while a monitor reads
	 * the list.
	 */
	private final List<Job> jobs = new CopyOnWriteArrayList<>();

	public Job.Builder newJob() {
		return new Job.Builder(this);
	}

	public List<Job> getJobs() {
		// A snapshot: later adds and removes do not change it.
		return List.copyOf(jobs);
	}

	/**
	 * Drops the jobs running for the given observer, e.g. a view that closes.
	 */
	public void unregister(JobObserver observer) {
		// Observers are compared by identity, not with equals.
		jobs.removeIf(job -> job.getObserver() == observer);
	}

	void add(Job job) {
		jobs.add(job);
	}

	void remove(Job job) {
		jobs.remove(job);
	}
}
