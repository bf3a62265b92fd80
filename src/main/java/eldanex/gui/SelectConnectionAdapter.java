package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.model.ConnectionAddress;

class SelectConnectionAdapter extends SelectionAdapter
{
	final WindowContext windowContext;
	final ConnectionAddress address;

	SelectConnectionAdapter(WindowContext windowContext, ConnectionAddress address)
	{
		this.windowContext = windowContext;
		this.address = address;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent)
	{
		// Selects the fixed address captured when the adapter was built.
		this.windowContext.appWindow.selectConnection(this.address);
	}
}
