/*
 * Completes a task-monitor run on the view host, but only while the host is alive and still shows
 * the same result set. It shows any failure and, if asked, the first message as info. It then
 * pushes the stored failure object to the host as a result update, ends the operation and runs the
 * optional onFinished callback last.
 */
package utils.docsview;

import app.utils.ProfilerFailure;
import t3.utils.operations.tasks.AbstractViewTask;

class ShowTaskMonitorTask extends AbstractViewTask {

  final DocsViewController owner;
  final ViewHost host;
  final ResultSet resultSet;
  final String[] messages;
  final boolean showMessage;
  final ProfilerFailure failure;
  final Runnable onFinished;

  ShowTaskMonitorTask(DocsViewController owner, ViewHost host,
                      ResultSet resultSet, String[] messages, boolean showMessage,
                      ProfilerFailure failure, Runnable onFinished) {
    this.owner = owner;
    this.host = host;
    this.resultSet = resultSet;
    this.messages = messages;
    this.showMessage = showMessage;
    this.failure = failure;
    this.onFinished = onFinished;
  }

  @Override
  public void run() {
    if (host.isDisposed()) {
      return;
    }
    if (!host.isCurrent(resultSet)) {
      return;
    }

    if (hasFailed()) {
      host.showError("Task Monitor",
              getFailureMessage());
    }
    // Only messages[0] is read, so the array needs at least one element. A null entry means there
    // is no message.
    if (messages[0] != null) {
      if (showMessage) {
        host.showInfo("Task Monitor", messages[0]);
      }
    }

    // Runs even when the task failed, after any error dialog has been shown.
    host.onResultUpdate(failure, true);
    host.finishOperation();
    // onFinished may be null. When present, it runs after finishOperation.
    if (onFinished != null) {
      onFinished.run();
    }
  }
}
