/*
 * Lets every element of a column be edited in one text cell editor; subclasses supply getValue and
 * setValue.
 */
package t3.utils.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Editing support that edits every cell of its column in a text field.
 */
public abstract class TextEditingSupport extends EditingSupport {

	private TextCellEditor cellEditor;

	public TextEditingSupport(ColumnViewer viewer) {
		super(viewer);
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		// The editor is built on the viewer's control at the first edit and then reused for every
		// element.
		if (cellEditor == null) {
			cellEditor = new TextCellEditor((Composite) getViewer().getControl());
		}
		return cellEditor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}
}
