/*
 * Adapts a DurationTask to DocsViewControllerTask. execute calls the delegate's run, and
 * getDuration returns the delegate's duration. It adds no behavior of its own.
 */
package utils.docsview;

import t3.utils.operations.tasks.DurationTask;

class DelegatingTask extends DocsViewControllerTask {

  final DocsViewController owner;

  private final DurationTask delegate;

  public DelegatingTask(DocsViewController owner, DurationTask delegate) {
    super(owner);
    this.owner = owner;
    this.delegate = delegate;
  }

  @Override
  public void execute() {
    delegate.run();
  }

  @Override
  public long getDuration() {
    return delegate.getDuration();
  }
}
