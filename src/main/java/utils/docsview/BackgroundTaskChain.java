package utils.docsview;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

import org.apache.commons.math3.util.Pair;

/**
 * {@link Runnable} for executing a queue of multiple tasks one after another.
 * <p>
 * Cancelling stops the current task and drops all pending ones.
 * <p>
 * To start the execution the {@link #start(ResultSetViewer, Future)} method must be called after submitting the instance to the executor service.
 * <p>
 * The ResultSet in the first element in the list is used to display information in the progress monitor about the overall progress
 */
public class BackgroundTaskChain implements TaskRunnable {

    /**
     * Each entry pairs the result set shown in the progress monitor with the runnable that does
     * the work.
     */
    private Queue<Pair<ResultSet, TaskRunnable>> pending;
    private ResultSet firstTask;
    private ResultSet currentTask;
    private TaskRunnable currentRunnable;
    private boolean cancelled = false;
    private TaskProgressMonitor progressMonitor;
    private Semaphore startSignal = new Semaphore(0);

    public BackgroundTaskChain(List<Pair<ResultSet, TaskRunnable>> taskList) {
        pending = Lists.newLinkedList();
        taskList.forEach(pending::add);
        // Pulls the first task out of the queue at construction, so currentRunnable is never null
        // afterwards.
        firstTask = advance();
        // An empty list would leave no runnable to run or report on.
        if (firstTask == null)
            throw new IllegalArgumentException("BackgroundTask chain can't be empty");
    }

    private ResultSet advance() {
        if (pending.isEmpty())
            return null;
        // Peek then poll reads both halves of the same head entry.
        currentTask = pending.peek().getFirst();
        currentRunnable = pending.poll().getSecond();
        // Null until start has been called; tasks advanced before that are not reported.
        if (progressMonitor != null) {
            progressMonitor.setTask(currentTask);
        }
        return currentTask;
    }

    /**
     * Start the execution of the task.
     */
    public void start(ResultSetViewer progressMonitor, Future<?> executorService) {
        this.progressMonitor = TaskProgressMonitor.create(progressMonitor, this, executorService, firstTask);
        this.progressMonitor.setTask(firstTask);
        // Releases run, which blocks until the monitor exists so progress reports have a target.
        startSignal.release();
    }

    @Override
    public void run() {
        try {
            startSignal.acquire();
        } catch (InterruptedException e) {
            // Interrupted before start: no task runs at all.
            return;
        }
        do {
            currentRunnable.run();
        } while (advance() != null);
    }

    @Override
    public boolean isCancelled() {
        // Sticky: once any task reported cancellation, the chain stays cancelled after advancing.
        cancelled |= currentRunnable.isCancelled();
        return cancelled;
    }

    @Override
    public boolean isFinished() {
        // Finished only when the last task is done and none are queued.
        return currentRunnable.isFinished() && pending.isEmpty();
    }

    @Override
    public void cancel() {
        currentRunnable.cancel();
        // Dropping the queue makes advance return null, ending the run loop after the current
        // task.
        pending.clear();
    }

    @Override
    public long getDelay() {
        // Delay and period follow whichever task is current.
        return currentRunnable.getDelay();
    }

    @Override
    public long getPeriod() {
        return currentRunnable.getPeriod();
    }

}
