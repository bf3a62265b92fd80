package t3.compare;

import com.mongodb.client.MongoClient;

import app.compare.config.ComparisonConfig;
import app.compare.config.ComparisonStats;

/**
 * Runs one comparison of two collections and reports to its listeners.
 */
public interface ComparisonRunner {
    void addListener(ComparisonListener listener);

    /**
     * Runs on the caller's thread and returns the stats even when cancelled.
     */
    ComparisonStats start(ComparisonConfig config, MongoClient sourceClient, MongoClient targetClient);

    /**
     * May be called from another thread; the run stops at the next document or batch.
     */
    void cancel();
}
