/*
 * Shows a translated query as read-only code: mongo shell text from the query itself, or Python
 * built here. setEditorLayoutData, createControls and createEditor must run before updateCode can
 * show anything. setQuery only stores the query; the text changes on updateCode, which each combo
 * selection calls. Switching between shell and Python disposes the editor and builds a new one
 * with matching colouring.
 */
package t3.eldanex.gui.querycode;

import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.editor.JsonEditorSettings;
import t3.utils.editor.json.JsonEditor;
import t3.utils.editor.widgets.CodeEditor;
import t3.utils.n.python.PythonConfiguration;
import t3.utils.n.python.PythonPartitionScanner;
import t3.utils.translate.model.AggregateQuery;
import t3.utils.translate.model.FindQuery;
import t3.utils.translate.model.TranslatedQuery;

/**
 * Shows a query as code in the language picked above it: mongo shell or Python (PyMongo).
 */
public class QueryCodeView extends Composite {

	/**
	 * Index 1 is read as Python in updateCode and any other as shell, so the order here matters.
	 */
	private static final String[] LANGUAGES = { "mongo shell", "Python" };

	private GridData editorLayoutData;
	private Combo languageCombo;
	private CodeEditor editor;
	/**
	 * Which kind of editor exists now, so updateCode rebuilds only when the selection differs.
	 */
	private boolean pythonShown;
	private TranslatedQuery query;

	public QueryCodeView(Composite parent, int style, QueryCodeContext context) {
		super(parent, style);
	}

	/**
	 * Needed before createEditor, since every editor, rebuilt ones included, takes this layout
	 * data.
	 */
	public void setEditorLayoutData(GridData layoutData) {
		editorLayoutData = layoutData;
	}

	public void createControls() {
		Composite bar = new Composite(this, SWT.NONE);
		bar.setLayout(new GridLayout(2, false));
		new Label(bar, SWT.NONE).setText("Language:");
		languageCombo = new Combo(bar, SWT.READ_ONLY);
		languageCombo.setItems(LANGUAGES);
		languageCombo.select(0);
		languageCombo.addListener(SWT.Selection, e -> updateCode());
	}

	public void createEditor() {
		createEditor(false);
	}

	/**
	 * An editor for Python code takes its colours from the Python configuration and partitions.
	 */
	private void createEditor(boolean python) {
		editor = new CodeEditor(this, SWT.NONE, JsonEditorSettings.JAVA_JSON, JsonEditor.READ_ONLY);
		editor.setLayoutData(editorLayoutData);
		pythonShown = python;
		if (python) {
			// The partitioner is connected to a fresh document, and the viewer is reconfigured for
			// Python before that document is set, so colouring applies from the first text.
			org.eclipse.jface.text.Document document = new org.eclipse.jface.text.Document();
			IDocumentPartitioner partitioner = new FastPartitioner(new PythonPartitionScanner(),
					PythonPartitionScanner.CONTENT_TYPES);
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
			SourceViewer viewer = editor.getViewer();
			viewer.unconfigure();
			viewer.configure(new PythonConfiguration(null, editor, 0));
			viewer.setDocument(document);
		}
	}

	public void setQuery(TranslatedQuery query) {
		this.query = query;
	}

	/**
	 * Goes back to the first language.
	 */
	public void resetLanguage() {
		languageCombo.select(0);
		updateCode();
	}

	public void updateCode() {
		// Nothing to show before createEditor or after disposal.
		if (editor == null || editor.isDisposed()) {
			return;
		}
		boolean python = languageCombo.getSelectionIndex() == 1;
		if (python != pythonShown) {
			editor.dispose();
			createEditor(python);
			// Relayout so the newly created editor control gets its size.
			layout(true, true);
		}
		editor.setText(query == null ? "" : python ? toPython(query) : query.toShellCode());
	}

	/**
	 * E.g. database shop, collection orders, filter {"a": 1} and limit 5 give collection =
	 * client["shop"]["orders"], then cursor = collection.find({"a": 1}).limit(5), then a loop
	 * printing each document.
	 */
	static String toPython(TranslatedQuery query) {
		StringBuilder code = new StringBuilder("collection = client[").append(python(query.getDatabaseName()))
				.append("][").append(python(query.getCollectionName())).append("]\n");
		if (query instanceof AggregateQuery) {
			code.append("cursor = collection.aggregate([")
					.append(((AggregateQuery) query).getPipeline().stream().map(QueryCodeView::python)
							.collect(Collectors.joining(",\n    ", "\n    ", "\n")))
					.append("])\n");
		} else {
			FindQuery find = (FindQuery) query;
			code.append("cursor = collection.find(").append(python(find.getFilter()));
			// Empty projection or sort documents and zero skip or limit are treated as unset and
			// left out.
			if (!find.getProjection().isEmpty()) {
				code.append(", ").append(python(find.getProjection()));
			}
			code.append(")");
			if (!find.getSort().isEmpty()) {
				// The dict becomes a list of key-direction pairs through items(), which keeps the
				// keys in order.
				code.append(".sort(list(").append(python(find.getSort())).append(".items()))");
			}
			if (find.getSkip() > 0) {
				code.append(".skip(").append(find.getSkip()).append(")");
			}
			if (find.getLimit() > 0) {
				code.append(".limit(").append(find.getLimit()).append(")");
			}
			code.append("\n");
		}
		return code.append("for document in cursor:\n    print(document)\n").toString();
	}

	private static String python(String name) {
		// Backslashes are escaped before quotes so that the quote escapes are not doubled.
		return "\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String python(Document document) {
		// Relaxed JSON objects, arrays, strings and numbers read as Python literals; only true,
		// false and null need rewriting.
		return document.toJson(JsonWriterSettings.builder().outputMode(JsonMode.RELAXED)
				.booleanConverter((value, writer) -> writer.writeRaw(value ? "True" : "False"))
				.nullConverter((value, writer) -> writer.writeRaw("None"))
				.build());
	}
}
