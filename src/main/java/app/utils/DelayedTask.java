package app.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task once after a delay; restarting cancels the pending run.
 */
public class DelayedTask {

  final Runnable task;
  final Object lock = new Object();
  final private long delayMillis;
  final private String threadName;

  private Timer timer;

  public DelayedTask(final Runnable task, long delayMillis, String threadName) {
    this.task = task;
    this.delayMillis = delayMillis;
    this.threadName = threadName;
  }

  /**
   * Restarts the timer and runs asynchronously
   * after the delay.
   */
  public void restart() {
    // Cancelling drops the pending run, so only the last restart within the delay actually
    // executes.
    if (timer != null) {
      timer.cancel();
    }

    // Each restart creates a new timer and therefore a new thread named threadName.
    TimerTask task = new DelayedTaskRunner(this);

    // Daemon thread, so a pending run does not keep the application alive.
    timer = new Timer(threadName, true);
    timer.schedule(task, delayMillis);
  }
}
