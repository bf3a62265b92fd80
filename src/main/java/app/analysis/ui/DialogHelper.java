/*
 * A resizable JFace dialog that shows an analysis result as text and saves it as a Word document.
 * createDialogArea fills a read-only text with document(), which walks the field tree recursively.
 * The Save button asks for a file and hands it to saveReport, which runs the report generator and
 * reports progress and outcome in the status label through DisplayDpi.asyncExecIfAlive.
 */
package app.analysis.ui;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.analysis.model.AnalysisResult;
import t3.analysis.model.ArrayNode;
import t3.analysis.model.EntryNode;
import t3.analysis.model.FieldNode;
import t3.analysis.model.TypeNode;
import t3.report.docx.DocumentReportGenerator;
import t3.report.docx.DocumentWriter;
import t3.report.model.ReportModel;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;

/**
 * The documentation of an analyzed collection: one line per field with its path, how often it occurs, its
 * types and the user's comment. It can be saved as a Word document with charts.
 */
class DialogHelper extends Dialog {
	/**
	 * CLIENT_ID is the first id JFace leaves for custom buttons, so it cannot clash with OK_ID
	 * used by Close.
	 */
	static final int SAVE_ID = IDialogConstants.CLIENT_ID;

	private final AnalysisResult result;
	private Label status;

	DialogHelper(Shell parentShell, AnalysisBase analysisService, AnalysisResult result) {
		super(parentShell);
		this.result = result;
		// RESIZE is added to the default style so that the text area can be enlarged.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Documentation of " + result.rootNode.getName());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Text text = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		text.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(640, 400).create());
		text.setText(document());
		// saveReport writes to this label, so it can only run once the dialog area exists.
		status = new Label(area, SWT.NONE);
		status.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, SAVE_ID, "Save as Word Document...", false);
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Close uses OK_ID and gets the default handling, which closes the dialog.
		if (buttonId != SAVE_ID) {
			super.buttonPressed(buttonId);
			return;
		}
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setFilterExtensions(new String[] { "*.docx" });
		dialog.setFileName(result.rootNode.getName() + ".docx");
		// Makes the file dialog ask before replacing an existing file.
		dialog.setOverwrite(true);
		String path = dialog.open();
		// open() returns null when the user cancels, and then nothing is written.
		if (path != null) {
			saveReport(new File(path));
		}
	}

	/**
	 * Writes the analysis report to a Word document; the status line tells the progress.
	 */
	CompletableFuture<?> saveReport(File file) {
		// Stays disabled while the report is generated and is enabled again in the completion
		// handler, whether or not the save failed.
		getButton(SAVE_ID).setEnabled(false);
		CompletableFuture<?> future = new DocumentReportGenerator(new ReportModel(result, file)).generate(getShell(), new DocumentWriter(), file,
				text -> DisplayDpi.asyncExecIfAlive(status, () -> status.setText(text)));
		// Widget calls go through asyncExecIfAlive with the status label, as the progress callback
		// does, rather than running on the thread that completes the future.
		future.whenComplete((written, error) -> DisplayDpi.asyncExecIfAlive(status, () -> {
			getButton(SAVE_ID).setEnabled(true);
			if (error != null) {
				status.setText("");
				MessageDialogs.showError(getShell(), "Cannot Generate Documentation", error);
			} else {
				status.setText("Saved " + file.getPath());
			}
		}));
		return future;
	}

	/**
	 * The documentation text, e.g. "address.city  98.0 %  String (100.0 %)".
	 */
	String document() {
		StringBuilder out = new StringBuilder();
		out.append(result.rootNode.getName()).append(" (").append(result.getProcessedCount()).append(" documents analyzed on ")
				.append(result.getServerName()).append(")\n");
		if (!result.rootNode.getComment().isEmpty()) {
			out.append(result.rootNode.getComment()).append('\n');
		}
		out.append('\n');
		describe(result.rootNode.getChildList(), out);
		return out.toString();
	}

	private static void describe(List<FieldNode> fields, StringBuilder out) {
		for (FieldNode field : fields) {
			StringJoiner types = new StringJoiner(", ");
			for (TypeNode type : field.getTypes()) {
				// Locale.US keeps the decimal point; for example, a probability of 0.5 gives
				// "String (50.0 %)".
				types.add(String.format(Locale.US, "%s (%.1f %%)", type.getName(), type.getProbability() * 100));
			}
			// %-40s left-pads the path to 40 characters, and longer paths push the columns right;
			// 0.98 renders as "  98.0 %".
			out.append(String.format(Locale.US, "%-40s %6.1f %%  %s", field.getPath(), field.getGlobalProbability() * 100,
					types));
			if (!field.getComment().isEmpty()) {
				out.append("  // ").append(field.getComment());
			}
			out.append('\n');
			// After the field's own line come the nested fields: the entries of embedded document
			// types and the items of array types, recursing as deep as the nesting goes.
			for (TypeNode type : field.getTypes()) {
				if (type instanceof EntryNode) {
					describe(((EntryNode) type).getEntries(), out);
				} else if (type instanceof ArrayNode) {
					for (Object item : ((ArrayNode) type).getItems()) {
						// Each array item is cast to FieldNode and wrapped in a one-element list
						// so that describe can be reused.
						describe(List.of((FieldNode) item), out);
					}
				}
			}
		}
	}
}
