/*
 * Labels a mapping row with the name of its field type. Rows whose entry is disabled are painted
 * in the export page's disabled color, and enabled rows keep the default foreground from the base
 * provider.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.graphics.Color;

import t3.utils.tableviews.ColumnLabelProvider2;

class MappingNameLabelProvider extends ColumnLabelProvider2
{
    final ExportOptionsPage page;

    MappingNameLabelProvider(ExportOptionsPage page)
    {
        this.page = page;
    }

    public String textOf(MappingEntry item)
    {
        return item.getType().name;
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
        return textOf((MappingEntry) element);
    }
}
