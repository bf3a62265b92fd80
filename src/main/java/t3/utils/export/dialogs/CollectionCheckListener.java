/*
 * When the collection checkbox is ticked or cleared, passes the checkbox's current selection state
 * to its CollectionConfig through applySelection.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollectionCheckListener extends SelectionAdapter
{
	final CollectionConfig config;

	CollectionCheckListener( final CollectionConfig config )
	{
		this.config = config;
	}

	@Override
	public void widgetSelected( final SelectionEvent value )
	{
		this.config.applySelection( this.config.checkbox.getSelection() );
	}

}
