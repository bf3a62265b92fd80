/*
 * Builds a checkbox table with one row per field of each prompt data entry, each row carrying its
 * ColumnHint as data. Checks are written back onto those hints only when Preview or OK is pressed,
 * through applyChecks. Preview hands the set to the preview callback and leaves the dialog open,
 * while OK stores the set on the owner and notifies it before closing. Cancel copies nothing from
 * the table.
 */
package t3.eldanex.gui.aihelper.ui;

import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import t3.eldanex.gui.aihelper.model.ColumnHint;
import t3.eldanex.gui.aihelper.model.PromptDataInfo;
import t3.eldanex.gui.aihelper.model.PromptDataSet;
import t3.utils.widgets.GridDataBuilder;

/**
 * Lets the user choose the fields that go into the prompt; OK makes the edited copy the panel's prompt data,
 * Preview shows the prompt with the current choices.
 */
class PromptConfigDialog extends Dialog {

	/**
	 * CLIENT_ID + 1 keeps the Preview button's id apart from the standard OK and Cancel ids, so
	 * buttonPressed can tell it apart.
	 */
	private static final int PREVIEW_ID = IDialogConstants.CLIENT_ID + 1;

	private final AiHelpComposite owner;
	private final PromptDataSet data;
	private final Consumer<PromptDataSet> preview;
	private Table table;

	PromptConfigDialog(AiHelpComposite owner, Shell parent, PromptDataSet data, Consumer<PromptDataSet> preview, PromptDataSet edited) {
		super(parent);
		this.owner = owner;
		// The hints this set holds are the ones the table rows point at, so applyChecks changes
		// them in place.
		this.data = edited;
		this.preview = preview;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Prompt Data");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		table = new Table(area, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
		table.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(400, 300).build());
		for (PromptDataInfo info : data.getInfos()) {
			for (ColumnHint field : info.getFields()) {
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(info.getKey().collection() + ": " + field.getPath() + " (" + field.getType() + ")");
				// The row's check starts from the field's enabled flag, and the ColumnHint itself
				// is stored as the row's data so applyChecks can reach it without a lookup.
				item.setChecked(field.isEnabled());
				item.setData(field);
			}
		}
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Made before the default buttons, so Preview comes ahead of OK and Cancel in the bar.
		createButton(parent, PREVIEW_ID, "Preview...", false);
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == PREVIEW_ID) {
			// The checks are copied onto the hints first so the preview reflects the current
			// choices; returning skips the default handling, which keeps the dialog open.
			applyChecks();
			preview.accept(data);
			return;
		}
		super.buttonPressed(buttonId);
	}

	@Override
	protected void okPressed() {
		applyChecks();
		owner.promptData = data;
		owner.notifyChanged();
		super.okPressed();
	}

	private void applyChecks() {
		// Relies on each row's data being the ColumnHint set in createDialogArea; the cast fails
		// for a row holding anything else.
		for (TableItem item : table.getItems()) {
			((ColumnHint) item.getData()).setEnabled(item.getChecked());
		}
	}
}
