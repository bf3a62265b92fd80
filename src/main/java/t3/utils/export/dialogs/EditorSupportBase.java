package t3.utils.export.dialogs;

import t3.utils.gui.Button;

/**
 * An editor with several buttons; one EditorSelectionListener per button tells it which one was selected.
 */
abstract class EditorSupportBase
{
	/**
	 * Called with the button that was selected; the subclass decides what follows.
	 */
	abstract void buttonSelected( Button button );
}
