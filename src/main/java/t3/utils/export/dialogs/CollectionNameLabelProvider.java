/*
 * Labels each collection row with its name, with a tooltip naming the target collection and noting
 * that a double-click edits it.
 */
package t3.utils.export.dialogs;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class CollectionNameLabelProvider extends ColumnLabelProvider
{
    @Override
    public String getText(Object element)
    {
        return ((CollectionItem)element).getName();
    }

    @Override
    public String getToolTipText(Object element)
    {
        return "Will be inserted in collection '" + ((CollectionItem)element).getName() + "'"
                + "\n\nDouble-click to change";
    }
}
