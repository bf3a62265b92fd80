/*
 * Collects a name and a directory for a new local repository and keeps OK enabled only while both
 * are filled in and neither is already listed. Every edit of either text field re-checks the
 * entries through updateOk. The trimmed values are copied out when OK is pressed, so callers read
 * getName and getPath after the dialog has closed.
 */
package eldanex.gui.resources;

import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the name and directory of a new local repository; both must differ from those already listed.
 */
public class CollectionConfig extends Dialog {

	/**
	 * Names and directories already taken; typed entries are trimmed before they are compared with
	 * these.
	 */
	private final Set<String> names;
	private final Set<String> paths;
	private Text nameText;
	private Text pathText;
	private String name;
	private String path;

	public CollectionConfig(Shell parent, Set<String> names, Set<String> paths) {
		super(parent);
		this.names = names;
		this.paths = paths;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Add a new local repository");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Three columns: label, text field and, on the directory row, the Browse label; the name
		// field spans two columns so both rows line up.
		area.setLayout(new GridLayout(3, false));
		new Label(area, SWT.NONE).setText("Name:");
		nameText = new Text(area, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		new Label(area, SWT.NONE).setText("Directory:");
		pathText = new Text(area, SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 300;
		pathText.setLayoutData(data);
		Label browse = new Label(area, SWT.NONE);
		browse.setText("Browse...");
		browse.addMouseListener(new MouseUpAdapter(this));
		nameText.addModifyListener(e -> updateOk());
		pathText.addModifyListener(e -> updateOk());
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Runs once the buttons exist, so OK starts disabled while both fields are still empty.
		updateOk();
	}

	/**
	 * Lets the user pick the directory.
	 */
	void handleClick() {
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		// The picker opens at the typed directory; a cancelled picker returns null and leaves the
		// field as it was.
		dialog.setFilterPath(pathText.getText());
		String chosen = dialog.open();
		if (chosen != null) {
			pathText.setText(chosen);
		}
	}

	private void updateOk() {
		// Modify events can arrive before the button bar exists, so the check waits until the OK
		// button is there.
		if (getButton(IDialogConstants.OK_ID) == null) {
			return;
		}
		String n = nameText.getText().trim();
		String p = pathText.getText().trim();
		// Example: with "main" in names, typing " main " trims to "main" and leaves OK disabled,
		// as does any blank field.
		getButton(IDialogConstants.OK_ID).setEnabled(!n.isEmpty() && !names.contains(n) && !p.isEmpty() && !paths.contains(p));
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed closes the dialog and disposes the text fields.
		name = nameText.getText().trim();
		path = pathText.getText().trim();
		super.okPressed();
	}

	/**
	 * Null until OK is pressed.
	 */
	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
