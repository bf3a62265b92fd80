/*
 * Dispose listener that closes a server connection once the widget it is attached to is disposed.
 */
package eldanex.gui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

import t3.utils.connman.ServerConnection;
import t3.utils.connman.server.ServerAddress;

class DisposeCloser implements DisposeListener
{
  final ServerConnection connection;
  final ServerAddress dialog;
  final MainWindow owner;

  DisposeCloser(MainWindow owner, final ServerConnection connection, final ServerAddress dialog)
  {
    this.owner = owner;
    this.connection = connection;
    this.dialog = dialog;
  }

  @Override
  public void widgetDisposed(DisposeEvent event_)
  {
    // Both references must be non-null. If either one is null, disposal passes without closing
    // anything.
    if (this.connection != null && this.dialog != null)
    {
      this.connection.close();
    }
  }
}
