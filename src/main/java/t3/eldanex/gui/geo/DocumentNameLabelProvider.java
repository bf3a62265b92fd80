/*
 * Supplies column text for a viewer of document fields: a DocumentField element shows its name,
 * and any other element shows an empty string.
 */
package t3.eldanex.gui.geo;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentField;

class DocumentNameLabelProvider extends ColumnLabelProvider {

  final ExportOptionsPage viewer;

  DocumentNameLabelProvider(ExportOptionsPage viewer) {
    this.viewer = viewer;
  }

  @Override
  public String getText(Object element) {
    if (!(element instanceof DocumentField)) {
      return "";
    }
    var documentField = (DocumentField) element;
    return documentField.getName();
  }
}
