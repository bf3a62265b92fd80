package t3.utils.editor;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;

import t3.utils.connman.ServerConnection;
import t3.utils.errors.ParseFailure;
import t3.utils.gui.dialogs.MessageDialogs;
import utils.docsview.DocumentWrites;

/**
 * The JSON editor of one document of a collection; the text must be valid JSON (a document where
 * {@code documentsOnly} is set) before it is handed on.
 */
public class DocumentJsonEditor extends JsonEditorDialog {

	private final String namespace;
	private final boolean documentsOnly;

	public DocumentJsonEditor(Shell parentShell, ServerConnection connection, String database, String collection,
			Consumer<String> onSubmit, BooleanSupplier busy, Runnable onClose, int line, int column, boolean documentsOnly) {
		super(parentShell, onSubmit, busy, onClose, line, column);
		// Appended to the window title, e.g. "db.coll @ " followed by the connection name, for
		// database db and collection coll.
		this.namespace = database + "." + collection + " @ " + connection.getName();
		this.documentsOnly = documentsOnly;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(newShell.getText() + " - " + namespace);
	}

	@Override
	protected boolean accept(String text) {
		try {
			// Throws ParseFailure on invalid JSON, or on a text that is not a document when
			// documentsOnly is set.
			DocumentWrites.validateJson(text, documentsOnly);
			return true;
		} catch (ParseFailure e) {
			MessageDialogs.showError(getShell(), "JSON Parse Error",
					e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn());
			// False keeps the window open with its text, so the user can correct it.
			return false;
		}
	}
}
