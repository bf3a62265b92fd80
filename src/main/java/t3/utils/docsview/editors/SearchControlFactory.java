/*
 * Chooses the hint of a new SearchControl from the field type: ObjectId, date and long-number
 * fields get their own hint, and every other type gets the plain text control with the file name
 * hint.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;
import t3.utils.docsview.editors.fields.SearchControl;

/**
 * Search fields for values of a type; the hint tells what to enter.
 */
public final class SearchControlFactory {

	private SearchControlFactory() {
	}

	public static SearchControl create(FieldType type, Composite parent) {
		switch (type) {
		case OBJECT_ID:
			return new SearchControl(parent, "ObjectId, e.g. 5f1d7e3a9c1b2a0012345678");
		case DATE:
			return new SearchControl(parent, "Date, e.g. 2024-01-31 or 2024-01-31T12:00:00Z");
		case NUMBER_LONG:
			// Long values are searched as sizes in bytes.
			return new SearchControl(parent, "Size in bytes");
		default:
			return createTextControl(parent);
		}
	}

	public static SearchControl createTextControl(Composite parent) {
		return new SearchControl(parent, "Part of the file name");
	}
}
