/*
 * Renders document fields in a JFace table column: the text comes from the Formatter given at
 * construction, and the foreground color comes from the field's ColorAttribute extension when it
 * has one.
 */
package utils.docsview;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import app.utils.Formatter;
import app.utils.document.ColorAttribute;
import app.utils.document.DocumentField;

/**
 * ColumnLabelProvider for document fields
 */
public class DocumentLabelProvider extends ColumnLabelProvider {

    /** The formatter to use on the DocumentFields */
    protected Formatter textProvider;

    public DocumentLabelProvider(Formatter textProvider) {
        this.textProvider = textProvider;
    }

    @Override
    public String getText(Object element) {
        // Any element that is not a DocumentField, null included, shows as empty text rather than
        // reaching the formatter.
        if (element instanceof DocumentField)
            return this.textProvider.format((DocumentField) element);
        else
            return "";
    }

    @Override
    public Color getBackground(Object element) {
        return super.getBackground(element);
    }

    @Override
    public Color getForeground(Object element) {
        if (element instanceof DocumentField) {
            // A field without a ColorAttribute yields null, which leaves the viewer's default
            // foreground in place.
            return ((DocumentField) element).getExtension(ColorAttribute.class).map(ColorAttribute::getColor).orElse(null);
        }
        return super.getBackground(element);
    }

}
