package t3.utils.editor;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.history.model.OperationOptions;
import t3.utils.editor.json.JsonEditor;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A window editing a JSON text. Its action button closes it and hands the text on; where the action fails, the
 * caller shows the error and opens it again with the same text.
 */
public class JsonEditorDialog extends BaseDialog {

	private final Consumer<String> onSubmit;
	private final BooleanSupplier busy;
	private final Runnable onClose;
	private final int line;
	private final int column;
	private String actionLabel = IDialogConstants.OK_LABEL;
	private OperationOptions options;
	private String text = "";
	private String error;
	private JsonEditor editor;
	private boolean submitted;

	public JsonEditorDialog(Shell parentShell, Consumer<String> onSubmit, BooleanSupplier busy, Runnable onClose, int line,
			int column) {
		super(parentShell, true);
		this.onSubmit = onSubmit;
		this.busy = busy;
		this.onClose = onClose;
		this.line = line;
		this.column = column;
		// Modeless and not blocking, so open() returns at once and the caller's window stays
		// usable.
		setShellStyle(SWT.SHELL_TRIM | SWT.MODELESS);
		setBlockOnOpen(false);
		setSize(700, 600);
	}

	public void setActionLabel(String actionLabel) {
		this.actionLabel = actionLabel;
	}

	public void setOptions(OperationOptions options) {
		this.options = options;
	}

	public void setText(String text) {
		this.text = text;
		// While no editor is showing, the text is only stored and appears at the next open.
		if (editor != null && !editor.isDisposed()) {
			editor.setText(text);
		}
	}

	/**
	 * Shows the error of the last action the next time the window opens.
	 */
	public void showError(String error) {
		this.error = error;
	}

	/**
	 * Whether the action this window started is still running.
	 */
	public boolean isBusy() {
		return busy.getAsBoolean();
	}

	public void focusEditor() {
		if (editor != null && !editor.isDisposed()) {
			editor.setFocus();
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(GridLayoutBuilder.create().numColumns(1).margins(10, 10).spacing(5, 5).build());
		if (error != null) {
			Label errorLabel = new Label(area, SWT.WRAP);
			errorLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).build());
			errorLabel.setText(error);
			// Cleared so the error shows on one opening only.
			error = null;
		}
		editor = new JsonEditor(area, SWT.BORDER, JsonEditorSettings.JAVA_JSON, 0);
		editor.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		editor.setText(text);
		editor.setCaretPosition(offsetOf(text, line, column));
		return area;
	}

	/**
	 * The offset of a zero-based line and column in the text, kept within it.
	 */
	static int offsetOf(String text, int line, int column) {
		int offset = 0;
		// Stops at -1 once the text has fewer lines than requested, and the caret then goes to the
		// end.
		for (int i = 0; i < line && offset >= 0; i++) {
			int next = text.indexOf('\n', offset);
			offset = next < 0 ? -1 : next + 1;
		}
		if (offset < 0) {
			return text.length();
		}
		int lineEnd = text.indexOf('\n', offset);
		// The column is clamped to the end of its line.
		return Math.min(offset + column, lineEnd < 0 ? text.length() : lineEnd);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, actionLabel, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed() {
		// Kept so a reopened window shows the same text.
		text = editor.getText();
		if (!accept(text)) {
			return;
		}
		// Makes close() skip onClose, since a submitted text is handed on rather than cancelled.
		submitted = true;
		close();
		// Reset so a later close of a reopened window runs onClose again.
		submitted = false;
		// Called after closing, so the callback can reopen this window with an error.
		onSubmit.accept(text);
	}

	/**
	 * Whether the text may be handed on; subclasses check it first.
	 */
	protected boolean accept(String text) {
		return true;
	}

	@Override
	public boolean close() {
		if (!submitted) {
			onClose.run();
		}
		return super.close();
	}

	@Override
	public void setParentShell(Shell shell) {
		super.setParentShell(shell);
	}
}
