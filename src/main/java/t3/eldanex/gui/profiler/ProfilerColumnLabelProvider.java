/*
 * Supplies the cell text for one profiler table column from a Document2 row. Rows that are not a
 * Document2, and rows without the column's field, show an empty cell. A Double value is rounded to
 * a whole number and an Integer is shown as it is. Any other value goes through the view's
 * formatter and is cut to 256 characters. Cells in a duration column get a " ms" suffix.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.profiler.model.ProfilerColumn;
import app.utils.NumberFormatter;
import app.utils.document.Document2;
import app.utils.document.DocumentField;

class ProfilerColumnLabelProvider extends ColumnLabelProvider {

    final ProfilerView view;
    final ProfilerColumn column;

    ProfilerColumnLabelProvider(ProfilerView view, ProfilerColumn column) {
        this.view = view;
        this.column = column;
    }

    @Override
    public String getText(Object element) {

        if (!(element instanceof Document2))
            return "";

        if (null == ((Document2) element).getField(column.getFieldName()))
            return "";

        DocumentField DocumentField = ((Document2) element).getField(column.getFieldName());
        Object qValue = DocumentField.getValue();

        if (qValue instanceof Double) {
            Double textQValue = (Double) qValue;
            // Math.round on a Double gives a long, so 12.6 in a duration column becomes "13 ms",
            // and 12.4 in another column becomes "12".
            return ProfilerColumn.durationColumns().contains(column) ? Math.round(textQValue) + " ms"
                    : String.valueOf(Math.round(textQValue));
        } else if (qValue instanceof Integer) {
            Integer text2QValue = (Integer) qValue;
            return ProfilerColumn.durationColumns().contains(column) ? text2QValue + " ms"
                    : String.valueOf(text2QValue);
        } else {
            // The value is truncated before " ms" is appended, so the suffix is never cut off.
            StringBuilder sb = new StringBuilder(NumberFormatter.truncate(view.formatter.formatValue(DocumentField), 256));
            if (ProfilerColumn.durationColumns().contains(column))
                sb.append(" ms");
            return sb.toString();
        }
    }
}
