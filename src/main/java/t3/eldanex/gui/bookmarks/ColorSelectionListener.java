/*
 * Holds a filling pane with one read-only JsonEditor; setQuery puts a query's text into it, and
 * setLanguage replaces the editor when the language changes.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.store.BookmarkItem;
import t3.utils.editor.JsonEditorSettings;
import t3.utils.editor.json.JsonEditor;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The preview pane of the Query Manager: the selected saved query's text, read-only, highlighted for its language.
 */
class ColorSelectionListener {

	final Object owner;
	private final Composite pane;
	private JsonEditor editor;
	private JsonEditorSettings language = JsonEditorSettings.JAVA_JSON;

	ColorSelectionListener(Composite parent, Object owner) {
		this.owner = owner;
		pane = new Composite(parent, SWT.NONE);
		pane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		pane.setLayout(GridLayoutBuilder.fillDefaults().create());
		createEditor();
	}

	private void createEditor() {
		editor = new JsonEditor(pane, SWT.NONE, language, JsonEditor.READ_ONLY);
		editor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	void setLanguage(JsonEditorSettings language) {
		if (this.language != language) {
			this.language = language;
			// The same language does nothing; otherwise the old editor is disposed and a new one
			// made in the pane, whose layout is redone so it fills the space. The new editor
			// starts without text, so callers set the query again.
			editor.dispose();
			createEditor();
			pane.layout(true, true);
		}
	}

	void setQuery(BookmarkItem query) {
		// A null query, or one without text, clears the pane.
		editor.setText(query == null || query.getText() == null ? "" : query.getText());
	}
}
