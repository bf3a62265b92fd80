/*
 * Builds JsonEditor instances on a throwaway shell. One test checks that text set on the editor is
 * read back unchanged and that replaceText puts new text into the widget while leaving the viewer
 * editable. The other checks that the READ_ONLY option makes the text widget uneditable while
 * getText still returns the content. Each shell is disposed in finally.
 */
package t3.utils.editor.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.editor.JsonEditorSettings;

class JsonEditorTest {

	@Test
	void textRoundTripsAndReplacingKeepsTheEditorEditable() {
		Shell shell = new Shell(Display.getDefault());
		try {
			JsonEditor editor = new JsonEditor(shell, SWT.BORDER, JsonEditorSettings.JAVA_JSON, 4);
			editor.setText("{\n  \"a\": 1\n}");
			assertEquals("{\n  \"a\": 1\n}", editor.getText());
			editor.replaceText("{ \"b\": true }");
			// The replacement is read from the viewer's text widget itself, not through getText,
			// so the check covers what is actually shown.
			assertEquals("{ \"b\": true }", editor.getViewer().getTextWidget().getText());
			assertTrue(editor.getViewer().isEditable());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void readOnlyOptionLocksTheText() {
		Shell shell = new Shell(Display.getDefault());
		try {
			// Options are bit flags joined with OR, so READ_ONLY still takes effect when other
			// bits are set with it.
			JsonEditor editor = new JsonEditor(shell, SWT.NONE, JsonEditorSettings.SQL, JsonEditor.READ_ONLY | 1024);
			editor.setText("select 1");
			assertFalse(editor.getViewer().getTextWidget().getEditable());
			assertEquals("select 1", editor.getText());
		} finally {
			shell.dispose();
		}
	}
}
