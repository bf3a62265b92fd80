/*
 * Adapts SqlFieldTreeEntry trees to a JFace tree viewer: the viewer's input is an array of
 * top-level entries, and children, parent and child presence are read from each entry.
 */
package t3.utils.export.sql;

import org.eclipse.jface.viewers.ITreeContentProvider;

class FieldTreeContentProvider implements ITreeContentProvider
{
    final ExportTreeController owner;

    FieldTreeContentProvider(ExportTreeController owner)
    {
        this.owner = owner;
    }

    public Object[] getElements(Object inputElement)
    {
        // The input must be a SqlFieldTreeEntry array, and that same array is returned as the
        // top-level elements.
        return ((SqlFieldTreeEntry[])inputElement);
    }

    @Override
    public Object[] getChildren(Object parentElement)
    {
        return ((SqlFieldTreeEntry) parentElement).getChildren().toArray();
    }

    public Object getParent(Object element)
    {
        return ((SqlFieldTreeEntry) element).getParent();
    }

    @Override
    public boolean hasChildren(Object element)
    {
        return ((SqlFieldTreeEntry) element).hasChildren();
    }
}
