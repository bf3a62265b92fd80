/*
 * Checks that a ColumnEditorSupport subclass carries a cell value into its editor control and
 * writes the entered text back to the row. The test builds a one-column viewer over a single row
 * array; the subclass adds a Text to the composite from super.createControl, shows values in it
 * and reads them back. Opening the edit must show "old", and applying the edit after typing "new"
 * must change the array in place.
 */
package t3.utils.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class ColumnEditorSupportTest {

	@Test
	void anEditShowsTheCellsValueAndWritesBackWhatWasEntered() {
		Shell shell = new Shell(Display.getDefault());
		try {
			TableViewer viewer = new TableViewer(shell, SWT.FULL_SELECTION);
			viewer.setContentProvider(ArrayContentProvider.getInstance());
			TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
			column.setLabelProvider(ColumnLabelProvider.createTextProvider(row -> ((String[]) row)[0]));
			// The Text exists only once editing starts, so it is kept in a reference that both the
			// overrides and the test can read.
			AtomicReference<Text> editor = new AtomicReference<>();
			column.setEditingSupport(new ColumnEditorSupport(viewer) {
				@Override
				protected Composite createControl() {
					// Builds on the base composite and fills it completely with the Text.
					Composite body = super.createControl();
					body.setLayout(new FillLayout());
					editor.set(new Text(body, SWT.NONE));
					return body;
				}

				@Override
				protected void showValue(Control control, Object value) {
					editor.get().setText((String) value);
				}

				@Override
				protected Object readValue(Control control) {
					return editor.get().getText();
				}

				@Override
				protected boolean canEdit(Object element) {
					return true;
				}

				@Override
				protected Object getValue(Object element) {
					return ((String[]) element)[0];
				}

				@Override
				protected void setValue(Object element, Object value) {
					((String[]) element)[0] = (String) value;
				}
			});
			String[] row = {"old"};
			viewer.setInput(new Object[] {row});

			// Opening the editor must pass the row's value through getValue into showValue, so the
			// Text holds "old".
			viewer.editElement(row, 0);
			assertEquals("old", editor.get().getText());
			editor.get().setText("new");
			// Applying the edit must pass readValue's text to setValue, which writes into the row
			// array itself.
			viewer.applyEditorValue();

			assertEquals("new", row[0]);
		} finally {
			// Disposed even when an assertion fails, so no shell is left open on the shared
			// display.
			shell.dispose();
		}
	}
}
