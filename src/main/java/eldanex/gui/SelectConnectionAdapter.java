/*
 * Selection listener bound to one server address, which makes the application window select that
 * connection whenever its widget is selected.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.server.ServerAddress;

class SelectConnectionAdapter extends SelectionAdapter
{
	final WindowContext windowContext;
	final ServerAddress address;

	SelectConnectionAdapter(WindowContext windowContext, ServerAddress address)
	{
		this.windowContext = windowContext;
		this.address = address;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent)
	{
		this.windowContext.appWindow.selectConnection(this.address);
	}
}
