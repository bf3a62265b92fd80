/*
 * Editing support for the check-state column that hands edits to the view's field editor instead
 * of opening a cell editor.
 */
package t3.eldanex.gui.fieldtree;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

import t3.eldanex.gui.fieldtree.nodes.ExtractedFieldNode;

class CheckStateEditingSupport extends EditingSupport {
	final ExtractorView extractorView;

	CheckStateEditingSupport(ExtractorView extractorView, ColumnViewer viewer) {
		super(viewer);
		this.extractorView = extractorView;
	}

	/**
	 * Returning null means no inline editor opens; the edit runs through editSelectedField as soon
	 * as the viewer asks for an editor.
	 */
	@Override protected CellEditor getCellEditor(Object element) {
		extractorView.editSelectedField();
		return null;
	}

	@Override protected boolean canEdit(Object element) {
		// The _id field is excluded, matched by its full path.
		return element instanceof ExtractedFieldNode && !((ExtractedFieldNode)element).getFullPath().equals("_id");
	}

	@Override protected Object getValue(Object element) {
		return null;
	}

	@Override protected void setValue(Object element, Object value) {

	}
}
