/*
 * Supplies text-cell editing of the alias column in the export options table. The generic
 * CellEditingSupport methods cast their Object arguments to MappingEntry and delegate to the typed
 * methods. A new alias is checked with BsonJsonConverter.validateName, stored on the entry and
 * pushed to the owning ExportOptionsPage, after which the table row and the page are refreshed.
 */
package t3.utils.export.dialogs;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

import app.utils.BsonJsonConverter;
import app.utils.NameValidationResult;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.tableviews.CellEditingSupport;
import t3.utils.tableviews.ColumnCollection;
import t3.utils.widgets.DisplayDpi;

class ExportCellEditingSupport implements CellEditingSupport
{
	private final ColumnCollection columns;
	final ExportOptionsPage owner;
	/**
	 * Per-instance monitor handed to DisplayDpi.runSynchronized when the error dialog for a
	 * rejected name is shown.
	 */
	private final Object lock;

	ExportCellEditingSupport( final ExportOptionsPage exportOptionsPage, final ColumnCollection columns )
	{
		this.owner = exportOptionsPage;
		this.columns = columns;
		this.lock = new Object();
	}

	public CellEditor createEditor( final MappingEntry entry, final Composite composite )
	{
		return new TextCellEditor( composite );
	}

	/**
	 * Rows whose entry is disabled cannot be edited.
	 */
	public boolean isEditable( final MappingEntry entry )
	{
		return entry.isEnabled();
	}

	public Object readValue( final MappingEntry entry )
	{
		return entry.getAlias();
	}

	public void applyValue( final MappingEntry entry, final Object value )
	{
		if ( value instanceof String )
		{
			// names containing a dot are still accepted
			final NameValidationResult result = BsonJsonConverter.validateName( (String) value );
			// Only IS_VALID and CONTAINS_DOT pass; any other result shows its message and leaves
			// the alias unchanged.
			if ( !result.equals( NameValidationResult.IS_VALID ) && !result.equals( NameValidationResult.CONTAINS_DOT ) )
			{
				DisplayDpi.runSynchronized(
						this.lock,
						() -> MessageDialogs.showError( this.owner.getShell(), "Invalid field currentTaskName", result.getMessage() ) );
			}
			else
			{
				entry.setAlias( (String) value );
				//Updates field definition in the import options
				this.owner.updateEntry( entry.getLabel(), entry.getAlias() );
			}

		}
		//force client to refresh table
		this.columns.refreshItem( entry );
		// The refresh runs on every path, including rejected and non-String values, so the row
		// redraws with whatever alias the entry now holds.
		this.owner.refreshAll();
		this.owner.refresh();
	}

	@Override
	public void setValue(final Object o, final Object o1) {
		applyValue((MappingEntry) o, o1);
	}

	@Override
	public Object getValue(final Object o) {
		return readValue((MappingEntry) o);
	}

	@Override
	public boolean canEdit(final Object o) {
		return isEditable((MappingEntry) o);
	}

	@Override
	public CellEditor getCellEditor(final Object o, final Composite composite) {
		return createEditor((MappingEntry) o, composite);
	}
}
