package eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

/**
 * An area showing a link that runs an action when clicked and that is highlighted while something is dragged
 * over it.
 */
class DropArea extends Composite
{
	/**
	 * Not final, so the action can be replaced after construction.
	 */
	Runnable clickAction;
	boolean dragActive;
	final Link linkLabel;

	DropArea(Composite parent, String text, Runnable clickAction)
	{
		super(parent, SWT.NONE);
		this.clickAction = clickAction;
		setLayout(new FillLayout());
		linkLabel = new Link(this, SWT.NONE);
		linkLabel.setText(text);
		// The listener gets this area, not the action passed in.
		linkLabel.addSelectionListener(new RunnableSelectionListener(this));
	}
}
