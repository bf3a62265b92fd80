/*
 * Passes every Type cell's text on to the result page's labelFor, so the page alone decides how
 * each element is named.
 */
package app.analysis.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Text of the Type column.
 */
class TypeLabelProvider extends ColumnLabelProvider {
	final ResultPage owner;

	TypeLabelProvider(ResultPage owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		return owner.labelFor(element);
	}
}
