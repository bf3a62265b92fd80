/*
 * Selection listener that makes the application window refresh everything each time its widget is
 * selected.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowSelectionAdapter extends SelectionAdapter
{
	final AppWindowContext appWindowContext;

	AppWindowSelectionAdapter(AppWindowContext appWindowContext)
	{
		this.appWindowContext = appWindowContext;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent)
	{
		appWindowContext.appWindow.refreshAll();
	}
}
