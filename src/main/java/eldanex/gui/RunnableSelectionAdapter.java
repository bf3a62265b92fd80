/*
 * Selection listener that runs the supplied Runnable on every selection, on the thread that
 * delivers the event.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionAdapter extends SelectionAdapter
{
	final Runnable runnable;

	RunnableSelectionAdapter(Runnable runnable)
	{
		this.runnable = runnable;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent)
	{
		this.runnable.run();
	}
}
