/*
 * Mouse listener that disposes the wrapped widget as soon as a mouse button is pressed over the
 * source.
 */
package eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DisposeOnMouseDownAdapter extends MouseAdapter
{
	final DisposableWidget widget;

	DisposeOnMouseDownAdapter(DisposableWidget widget)
	{
		this.widget = widget;
	}

	public void mouseDown(MouseEvent mouseEvent)
	{
		this.widget.dispose();
	}
}
