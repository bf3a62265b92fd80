package utils.docsview;

import app.utils.document.DocumentField;

/**
 * A view element that shows one document field, e.g. a table cell.
 */
public interface FieldHolder {

	DocumentField getField();
}
