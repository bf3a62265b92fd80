/*
 * Labels viewer entries for the export page. FieldInfo elements show their name field, and any
 * other element falls back to the default label provider text.
 */
package t3.utils.export.dialogs;

import org.eclipse.jface.viewers.LabelProvider;

import t3.utils.export.FieldInfo;

class ExportTypeLabelProvider extends LabelProvider
{
    final ExportOptionsPage owner;

    ExportTypeLabelProvider(ExportOptionsPage owner)
    {
        this.owner = owner;
    }

    @Override
    public String getText(Object element)
    {
        if (element instanceof FieldInfo)
        {
            return ((FieldInfo)element).name;
        }
        else
        {
            return super.getText(element);
        }
    }
}
