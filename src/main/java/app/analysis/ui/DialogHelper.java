package app.analysis.ui;

import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.analysis.model.AnalysisResult;
import t3.analysis.model.ArrayNode;
import t3.analysis.model.EntryNode;
import t3.analysis.model.FieldNode;
import t3.analysis.model.TypeNode;
import t3.utils.widgets.GridDataBuilder;

/**
 * The documentation of an analyzed collection: one line per field with its path, how often it occurs, its
 * types and the user's comment.
 */
class DialogHelper extends Dialog {
	private final AnalysisResult result;

	DialogHelper(Shell parentShell, AnalysisBase analysisService, AnalysisResult result) {
		super(parentShell);
		this.result = result;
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
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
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
				types.add(String.format(Locale.US, "%s (%.1f %%)", type.getName(), type.getProbability() * 100));
			}
			out.append(String.format(Locale.US, "%-40s %6.1f %%  %s", field.getPath(), field.getGlobalProbability() * 100,
					types));
			if (!field.getComment().isEmpty()) {
				out.append("  // ").append(field.getComment());
			}
			out.append('\n');
			for (TypeNode type : field.getTypes()) {
				if (type instanceof EntryNode) {
					describe(((EntryNode) type).getEntries(), out);
				} else if (type instanceof ArrayNode) {
					for (Object item : ((ArrayNode) type).getItems()) {
						describe(List.of((FieldNode) item), out);
					}
				}
			}
		}
	}
}
