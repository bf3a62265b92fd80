/*
 * A Runnable that also satisfies ColorSelectionListener, with delay and period defaulting to zero.
 * wrap adapts a plain Runnable through RunnableTask.
 */
package utils.docsview;

public interface TaskRunnable extends Runnable, ColorSelectionListener {

  @Override
  void run();

  @Override
  boolean isCancelled();

  @Override
  boolean isFinished();

  @Override
  void cancel();

  @Override
  default long getDelay() {
    return 0;
  }

  @Override
  default long getPeriod() {
    return 0;
  }

  static TaskRunnable wrap(Runnable runnable) {
    return new RunnableTask(runnable);
  }
}
