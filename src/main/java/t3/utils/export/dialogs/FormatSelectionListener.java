/*
 * Updates the ImportDialog's format from the format combo by matching the combo text against each
 * ExportFormat's long description.
 */
package t3.utils.export.dialogs;

import java.util.Arrays;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.ExportFormat;

/**
 * Selection Listener obtains the new selected format and calls refresh.
 * 
 *
 */
class FormatSelectionListener extends SelectionAdapter
{
	final ImportDialog dialog;

	FormatSelectionListener( final ImportDialog dialog )
	{
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected( final SelectionEvent selectionevent )
	{
		final String selectedText = this.dialog.formatCombo.getText();
		ExportFormat selected = Arrays.stream( ExportFormat.values() )
				.filter( f -> f.toLongDescription().equals( selectedText ) )
				.findFirst().orElse( null );
		// Unmatched text leaves the previous format in place, but the dialog is still refreshed
		// below.
		if ( selected != null )
		{
			this.dialog.format = selected;
		}

		this.dialog.refresh();
	}
}
