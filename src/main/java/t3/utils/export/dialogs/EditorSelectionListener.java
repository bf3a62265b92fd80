/*
 * Links one Button to an EditorSupportBase: each selection event reports that specific button to
 * buttonSelected, so one editor can tell several buttons apart.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.Button;

class EditorSelectionListener extends SelectionAdapter
{
	final Button target;
	final EditorSupportBase editor;

	EditorSelectionListener( final EditorSupportBase editor, final Button target )
	{
		this.editor = editor;
		this.target = target;
	}

	@Override
	public void widgetSelected( final SelectionEvent event )
	{
		this.editor.buttonSelected( this.target );
	}
}
