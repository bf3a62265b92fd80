/*
 * Selection listener that forwards every selection of its widget to ProfilerCanvas.execute.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionAdapter extends SelectionAdapter
{
	final ProfilerCanvas canvas;

	ActionSelectionAdapter(ProfilerCanvas canvas)
	{
		this.canvas = canvas;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent)
	{
		canvas.execute();
	}
}
