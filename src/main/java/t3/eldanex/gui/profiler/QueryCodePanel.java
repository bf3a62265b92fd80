/*
 * Holds a toolbar with a copy button and a language combo, plus a read-only code area that shows
 * an aggregate call for the set query in mongo shell or Node.js syntax. Its parts are built by
 * separate calls that must run in order: setEditorLayoutData before createCodeArea, createToolbar
 * before createLanguageSelector, and all of them before updateCode or updateLayout. setQuery only
 * stores the query; updateCode renders it.
 */
package t3.eldanex.gui.profiler;

import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.codegen.CodeContext;
import t3.utils.query.model.AggregationUtil;
import t3.utils.query.model.Namespace;

/**
 * Shows the code that runs the selected profiled query again, in the chosen language, with a copy button.
 */
class QueryCodePanel extends Composite {

	/**
	 * The item order matters: updateCode treats index 1 as Node.js and every other index as the
	 * shell.
	 */
	private static final String[] LANGUAGES = { "mongo shell", "Node.js" };

	final CodeContext context;
	private GridData editorLayoutData;
	private Composite toolbar;
	private Combo languageCombo;
	private StyledText codeArea;
	private Namespace query;

	QueryCodePanel(Composite parent, int style, CodeContext context) {
		super(parent, style);
		this.context = context;
	}

	void setEditorLayoutData(GridData layoutData) {
		this.editorLayoutData = layoutData;
	}

	void createToolbar() {
		toolbar = new Composite(this, SWT.NONE);
		toolbar.setLayout(new org.eclipse.swt.layout.GridLayout(2, false));
		Button copy = new Button(toolbar, SWT.PUSH);
		copy.setText("Copy code");
		copy.addListener(SWT.Selection, e -> {
			Clipboard clipboard = new Clipboard(getDisplay());
			try {
				// An empty area copies a single space, since SWT's TextTransfer refuses empty
				// text. The clipboard is disposed after every copy, even when setting the contents
				// throws.
				clipboard.setContents(new Object[] { codeArea.getText().isEmpty() ? " " : codeArea.getText() },
						new Transfer[] { TextTransfer.getInstance() });
			} finally {
				clipboard.dispose();
			}
		});
	}

	void createLanguageSelector() {
		languageCombo = new Combo(toolbar, SWT.READ_ONLY);
		languageCombo.setItems(LANGUAGES);
		languageCombo.select(0);
		languageCombo.addListener(SWT.Selection, e -> updateCode());
	}

	void createCodeArea() {
		codeArea = new StyledText(this, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		codeArea.setLayoutData(editorLayoutData);
	}

	void setQuery(Namespace query) {
		this.query = query;
	}

	String getCode() {
		return codeArea.getText();
	}

	void updateCode() {
		// With no query, the area is emptied.
		if (null == query) {
			codeArea.setText("");
			return;
		}
		// Stages are joined so that each sits on its own indented line; two stages give "[\n
		// {..},\n    {..}\n]". A query that is not an AggregationUtil gets empty brackets.
		String pipeline = query instanceof AggregationUtil
				? ((AggregationUtil) query).getPipeline().stream().map(Document::toJson).collect(Collectors.joining(",\n    "))
				: "";
		// The collection name is wrapped in double quotes as written.
		String collection = "\"" + query.getCollectionName() + "\"";
		if (languageCombo.getSelectionIndex() == 1) {
			codeArea.setText("const cursor = client.db(\"" + query.getDatabaseName() + "\").collection(" + collection
					+ ").aggregate([\n    " + pipeline + "\n]);\n");
		} else {
			codeArea.setText("use " + query.getDatabaseName() + ";\ndb.getCollection(" + collection + ").aggregate([\n    "
					+ pipeline + "\n]);\n");
		}
	}

	void updateLayout() {
		toolbar.layout(true, true);
	}
}
