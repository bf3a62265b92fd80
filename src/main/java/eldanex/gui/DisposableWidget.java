package eldanex.gui;

/**
 * A transient widget (popup, hint) that a mouse press elsewhere disposes.
 */
interface DisposableWidget
{
	/**
	 * Closes the widget when a mouse press falls outside it.
	 */
	void dispose();
}
