/*
 * Shows each mapping row's label text from its table. Disabled entries are drawn in the export
 * page's disabled color, and enabled ones in the default foreground from the base provider.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.graphics.Color;

import t3.utils.tableviews.ColumnLabelProvider2;

class MappingTextLabelProvider extends ColumnLabelProvider2
{
    final ExportOptionsPage page;

    MappingTextLabelProvider(ExportOptionsPage page)
    {
        this.page = page;
    }

    public String labelOf(MappingEntry item)
    {
        return item.getLabel();
    }

    public Color colorOf(MappingEntry item)
    {
        Color defaultColor = super.getForeground(item);
        return (item.isEnabled()) ? defaultColor : page.disabledColor;
    }

    @Override
    public Color getForeground(Object element)
    {
        return colorOf((MappingEntry) element);
    }

    @Override
    public String getText(Object element)
    {
        return labelOf((MappingEntry) element);
    }
}
