/*
 * Shows a resizable modal editor for JSON text. The heading, OK label and text must be set before
 * open, since configureShell and createDialogArea read them when the shell is built. OK copies the
 * edited text back into json, while Cancel leaves the value given to setJson.
 */
package t3.utils.jsoneditor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.GridDataBuilder;

/**
 * A dialog that edits a JSON text: a heading over the editor, OK (its text can be changed) and Cancel. The
 * caret starts at a given line and column.
 */
public class DialogHelper extends Dialog {

	private String heading = "";
	private String okButtonText = IDialogConstants.OK_LABEL;
	private String json = "";
	private final int startLine;
	private final int startColumn;
	private StyledText editor;

	public DialogHelper(Shell parent, int startLine, int startColumn) {
		super(parent);
		this.startLine = startLine;
		this.startColumn = startColumn;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	public void setOkButtonText(String okButtonText) {
		this.okButtonText = okButtonText;
	}

	public void setJson(String json) {
		this.json = json == null ? "" : json;
	}

	/**
	 * The text as it was when OK was pressed.
	 */
	public String getJson() {
		return json;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(heading);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		new Label(area, SWT.NONE).setText(heading);
		editor = new StyledText(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		editor.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(500, 300).build());
		editor.setText(json);
		int line = Math.max(0, Math.min(startLine, editor.getLineCount() - 1));
		int offset = editor.getOffsetAtLine(line);
		// The line ends one offset before the next line's start, or at the text length on the last
		// line.
		int lineEnd = line + 1 < editor.getLineCount() ? editor.getOffsetAtLine(line + 1) - 1 : editor.getCharCount();
		// Clamps the column to the line: for "ab" starting at offset 10 (lineEnd 12), startColumn
		// 5 gives caret 12, and a negative column gives the line start.
		editor.setCaretOffset(Math.min(offset + Math.max(0, startColumn), lineEnd));
		editor.setFocus();
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, okButtonText, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed() {
		json = editor.getText();
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		Point size = super.getInitialSize();
		return new Point(Math.max(size.x, 560), Math.max(size.y, 420));
	}
}
