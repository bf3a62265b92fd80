package eldanex.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * Something that hands out the composite its dialogs are parented to.
 */
interface ParentHolder
{
	/**
	 * The composite the implementor's dialogs use as their parent.
	 */
	Composite getComposite();
}
