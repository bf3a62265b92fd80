package t3.utils.progress;

/**
 * Receives the progress of a background job.
 */
public interface ProgressMonitor {
	void onProgress(long done, long total);
}
