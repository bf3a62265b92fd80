package t3.utils.export.dialogs;

import org.eclipse.jface.viewers.LabelProvider;

import t3.utils.export.ExportFormat;

/**
 * Shows export formats by name and uses the default text for any other element.
 */
class ExportTypeLabelProvider extends LabelProvider
{
    final ExportTypeOwner owner;

    ExportTypeLabelProvider(ExportTypeOwner owner)
    {
        this.owner = owner;
    }

    @Override
    public String getText(Object element)
    {
        if (element instanceof ExportFormat)
        {
            return ((ExportFormat)element).name;
        }
        else
        {
            return super.getText(element);
        }
    }
}
