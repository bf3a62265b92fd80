/*
 * Holds one single-thread executor, so submitted tasks run one at a time in the order they were
 * submitted.
 */
package app.compare.results;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.utils.NamedThread;

/**
 * Runs comparisons off the UI thread, one after another.
 */
public class TaskRunner {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        NamedThread thread = new NamedThread(r, "ComparisonRunner");
        // As a daemon, an idle runner thread does not keep the JVM alive at exit.
        thread.setDaemon(true);
        return thread;
    });

    public ExecutorService getExecutor() {
        return executor;
    }
}
