/*
 * Labels export tree nodes with their current names; the tooltip treats a node without a parent as
 * a database and any other node as a collection inside its parent's database.
 */
package t3.utils.export.dialogs;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * 	Export label provider, returns ExportNode name
 *
 */
public class ExportLabelProvider extends ColumnLabelProvider
{

	@Override
	public String getText(final Object element )
	{
		return ((ExportNode) element).getName();
	}

	@Override
	public String getToolTipText(final Object element )
	{
		final ExportNode node = (ExportNode) element;

		if ( node.getParent() == null )
		{
			return "This database will be imported as '" + node.getName() + "'\n\nClick to rename";
		}

		return "This collection will be imported as '" + node.getName() + "' in database '"
				+ node.getParent().getName() + "'\n\nClick to rename";
	}
}
