package t3.utils.swt;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Editing support that picks a cell's value from a read-only combo of the values offered for the row.
 *
 * @param <E> the row type
 * @param <V> the value type
 */
public abstract class EditorSupportBase<E, V> extends EditingSupport {

	public EditorSupportBase(ColumnViewer viewer) {
		super(viewer);
	}

	/** The text the combo shows for a value. */
	protected abstract String describeValue(V value);

	protected abstract V getCurrentValue(E item);

	protected abstract void applyValue(E item, V value);

	/**
	 * Called with the row being edited, so each row may offer other values.
	 */
	protected abstract V[] getValues(Object model);

	@Override
	protected CellEditor getCellEditor(Object element) {
		// A new editor for every edit. Read-only, so only the listed values can be chosen, never
		// typed text.
		ComboBoxViewerCellEditor editor = new ComboBoxViewerCellEditor((Composite) getViewer().getControl(), SWT.READ_ONLY);
		editor.setContentProvider(ArrayContentProvider.getInstance());
		editor.setLabelProvider(new LabelProvider() {
			@SuppressWarnings("unchecked")
			@Override
			public String getText(Object value) {
				// Unchecked cast: the combo holds only values from getValues.
				return describeValue((V) value);
			}
		});
		editor.setInput(getValues(element));
		return editor;
	}

	@Override
	protected boolean canEdit(Object element) {
		// Every cell of the column is editable.
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object getValue(Object element) {
		return getCurrentValue((E) element);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void setValue(Object element, Object value) {
		// A null value, as from an empty combo selection, leaves the row unchanged.
		if (value != null) {
			applyValue((E) element, (V) value);
		}
	}
}
