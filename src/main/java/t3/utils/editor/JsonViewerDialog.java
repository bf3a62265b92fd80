package t3.utils.editor;

import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.document.Document2;
import t3.utils.editor.json.JsonEditor;
import t3.utils.export.ExportFormat;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A window showing one document as read-only JSON, in a JSON flavour the user picks.
 */
public class JsonViewerDialog extends BaseDialog {

	private final Function<ExportFormat, String> renderer;
	private final Runnable onClose;
	private Document2 document;

	public JsonViewerDialog(Shell parentShell, Function<ExportFormat, String> renderer, Runnable onClose) {
		super(parentShell, true);
		this.renderer = renderer;
		this.onClose = onClose;
		setShellStyle(SWT.SHELL_TRIM | SWT.MODELESS);
		setBlockOnOpen(false);
		setSize(700, 600);
	}

	public void setDocument(Document2 document) {
		this.document = document;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (document != null) {
			newShell.setText(newShell.getText() + " - " + document.getName());
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(GridLayoutBuilder.create().numColumns(1).margins(10, 10).spacing(5, 5).build());
		Combo formatCombo = new Combo(area, SWT.READ_ONLY);
		ExportFormat[] formats = ExportFormat.values();
		ExportFormat selected = AppSettings.getInstance().getJsonFormat();
		for (int i = 0; i < formats.length; i++) {
			formatCombo.add(formats[i].userFriendlyString);
			if (formats[i] == selected) {
				formatCombo.select(i);
			}
		}
		JsonEditor editor = new JsonEditor(area, SWT.BORDER, JsonEditorSettings.JAVA_JSON, JsonEditor.READ_ONLY);
		editor.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		editor.setText(renderer.apply(selected));
		formatCombo.addListener(SWT.Selection, e -> editor.setText(renderer.apply(formats[formatCombo.getSelectionIndex()])));
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		close();
	}

	@Override
	public boolean close() {
		onClose.run();
		return super.close();
	}

	@Override
	public void setParentShell(Shell shell) {
		super.setParentShell(shell);
	}
}
