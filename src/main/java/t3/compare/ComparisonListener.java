package t3.compare;

import app.compare.config.ComparisonStats;

/**
 * Receives the progress of a running comparison, on the comparison's thread.
 */
public interface ComparisonListener {
    void onStart();

    void onStatus(String status);

    void onDocumentCounts(long sourceCount, long targetCount);

    /**
     * The runner never passes a total of 0.
     */
    void onProgress(long done, long total);

    /**
     * isComplete is false whenever cancel was called during the run.
     */
    void onFinished(ComparisonStats stats, boolean isComplete);
}
