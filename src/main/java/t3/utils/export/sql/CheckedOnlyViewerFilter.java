/*
 * Hides unchecked tree nodes while the owning controller's showCheckedOnly flag is set, and shows
 * every node otherwise.
 */
package t3.utils.export.sql;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

class CheckedOnlyViewerFilter extends ViewerFilter
{
    final ExportTreeController owner;

    CheckedOnlyViewerFilter(ExportTreeController owner)
    {
        this.owner = owner;
    }

    public boolean select(Viewer viewer, Object parentElement, Object element)
    {
        if (owner.showCheckedOnly)
        {
            // Casts without a check, so every element the viewer filters must be a FieldTreeNode.
            return ((FieldTreeNode) element).isChecked();
        }
        else
            return true;
    }
}
