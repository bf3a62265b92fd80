/*
 * Closes the given connection when the widget it is attached to is disposed, but only when both
 * the connection and the server address were supplied.
 */
package eldanex.gui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

import t3.utils.connman.Connection;
import t3.utils.connman.server.ServerAddress;

class DisposeConnectionListener implements DisposeListener
{
	final MainWindow mainWindow;
	final Connection connection;
	final ServerAddress address;

	DisposeConnectionListener(MainWindow mainWindow, Connection connection, ServerAddress address)
	{
		this.mainWindow = mainWindow;
		this.connection = connection;
		this.address = address;
	}

	@Override
	public void widgetDisposed(DisposeEvent disposeEvent)
	{
		if (this.connection != null && this.address != null)
		{
			this.connection.close();
		}
	}
}
