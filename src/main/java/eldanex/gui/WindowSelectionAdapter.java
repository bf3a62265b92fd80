/*
 * Selection listener that shows, through the application window, the window currently selected in
 * the window list.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WindowSelectionAdapter extends SelectionAdapter
{
	final WindowContext windowContext;

	WindowSelectionAdapter(WindowContext windowContext)
	{
		this.windowContext = windowContext;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent)
	{
		windowContext.appWindow.showWindow(windowContext.windowList.getSelectedWindow());
	}
}
