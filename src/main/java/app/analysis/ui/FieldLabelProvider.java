package app.analysis.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.analysis.model.FieldNode;

/**
 * Text of the Fields column: the field's name; type rows leave it empty.
 */
class FieldLabelProvider extends ColumnLabelProvider {
	final ResultPage owner;

	FieldLabelProvider(ResultPage owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		// Only FieldNode rows get a name; type and other rows show an empty cell, never null.
		return element instanceof FieldNode ? ((FieldNode) element).getName() : "";
	}
}
