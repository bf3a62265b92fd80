/*
 * Reports a failed index-properties task on the host by showing the failure message and ending the
 * operation. It does nothing on success or after the host is disposed.
 */
package utils.docsview;

import t3.utils.operations.tasks.AbstractViewTask;

class ShowIndexPropertiesTask extends AbstractViewTask {

  final DocsViewController owner;
  final ViewHost host;

  ShowIndexPropertiesTask(DocsViewController owner, ViewHost host) {
    this.owner = owner;
    this.host = host;
  }

  @Override
  public void run() {
    if (host.isDisposed()) {
      return;
    }

    // finishOperation is reached only on the failure path in this task.
    if (hasFailed()) {
      host.showError("Index Properties", getFailureMessage());
      host.finishOperation();
    }
  }
}
