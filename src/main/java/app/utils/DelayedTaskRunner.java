package app.utils;

import java.util.TimerTask;

/**
 * The timer task of a {@link DelayedTask}: runs its task, one run at a time.
 */
class DelayedTaskRunner extends TimerTask {

  private final DelayedTask owner;

  DelayedTaskRunner(DelayedTask owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    // Holds the owner's lock, so a run never overlaps another run or other code locking on it.
    synchronized (owner.lock) {
      owner.task.run();
    }
  }
}
