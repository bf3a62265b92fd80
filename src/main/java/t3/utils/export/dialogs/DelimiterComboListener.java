/*
 * Applies the delimiter chosen in the export page's combo to the export options. The custom
 * delimiter field is enabled only for "Other"; afterwards the selected format is cleared and the
 * page is updated and refreshed.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.formatoptions.DelimiterType;

class DelimiterComboListener extends SelectionAdapter
{
    final ExportOptionsPage page;

    DelimiterComboListener(ExportOptionsPage page)
    {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        String value = page.delimiterCombo.getText();
        if (!value.equals("Other"))
        {
            // Labels must match the combo's item texts exactly; an unmatched label leaves the
            // delimiter unchanged but still disables the custom field.
            switch (value)
            {
                case "Comma (,)" -> page.exportOptions.delimiter = DelimiterType.COMMA.getDelimiter();
                case "Semicolon (;)" -> page.exportOptions.delimiter = DelimiterType.SEMICOLON.getDelimiter();
                case "Tab (\\t)" -> page.exportOptions.delimiter = DelimiterType.TAB.getDelimiter();
                case "Space ( )" -> page.exportOptions.delimiter = DelimiterType.SPACE.getDelimiter();
                case "Dot (.)" -> page.exportOptions.delimiter = DelimiterType.DOT.getDelimiter();
                case "Ampersand (&)" -> page.exportOptions.delimiter = DelimiterType.AMPERSAND.getDelimiter();
                case "Dash (-)" -> page.exportOptions.delimiter = DelimiterType.DASH.getDelimiter();
                case "Slash (/)" -> page.exportOptions.delimiter = DelimiterType.SLASH.getDelimiter();
            }

            page.customDelimiter.setEnabled(false);
        }
        else
        {
            page.customDelimiter.setEnabled(true);
            page.customDelimiter.setFocus();

            // Only the first character of the custom text is used; for example, ";;" gives ';'. An
            // empty field keeps the previous delimiter.
            if (!page.customDelimiter.getText().isEmpty())
            {
                page.exportOptions.delimiter = page.customDelimiter.getText().charAt(0);
            }
        }

        // The selected format is cleared on every pick, before updateState and refresh redraw the
        // page.
        page.exportOptions.selectedFormat = null;
        page.updateState();
        page.refresh();
    }
}
