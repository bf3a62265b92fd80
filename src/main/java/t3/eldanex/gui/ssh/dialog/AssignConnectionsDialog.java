/*
 * Shows a dialog with a connection tree so the user can choose connections for one SSH profile.
 * The caller passes the profile with setProfile before the dialog area is built, because its name
 * appears in the description label. The Assign button starts disabled, and the tree's selection
 * listener turns it on or off as the selection changes. When Assign is pressed, okPressed copies
 * the chosen connections into selectedConnections before the dialog closes, and
 * getSelectedConnections hands them to the caller afterwards. The tree also gets expand-all and
 * collapse-all key shortcuts.
 */
package t3.eldanex.gui.ssh.dialog;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.credential.SshProfile;
import t3.sharing.QuickShareInvite;
import t3.utils.connman.ConnectionTree;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.keymap.ShortcutAction;
import t3.utils.keys.KeyBinder;
import t3.utils.keys.KeyBindings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class AssignConnectionsDialog extends BaseDialog {

	ConnectionTree connectionPicker;
	SshProfile profile;
	/**
	 * Stays null until Assign is pressed, so after a cancel getSelectedConnections returns null.
	 */
	ArrayList selectedConnections = null;

	protected AssignConnectionsDialog(Shell parentShell) {
		super(parentShell);
		setDialogTitle("Assign to Connections");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		var container = (Composite) super.createDialogArea(parent);
		var layout = GridLayoutBuilder.create().build();
		container.setLayout(layout);

		var section = new Composite(container, SWT.NONE);
		var sectionLayout = GridLayoutBuilder.create().spacing(10, 15).margins(15, 15).build();
		section.setLayout(sectionLayout);
		section.setLayoutData(GridDataBuilder.create().grab(true, true).build());

		var descriptionLabel = new Label(section, SWT.NONE);
		// profile is read here, so setProfile must be called before the dialog area is created or
		// this line throws a NullPointerException.
		descriptionLabel.setText("Choose which connections to assign to " + profile.getName() + ".");

		connectionPicker = createConnectionPicker(section);
		connectionPicker.setLayoutData(GridDataBuilder.create().hint(570, 200).grab(true, true).build());

		bindTreeActions();

		return container;
	}

	private ConnectionTree createConnectionPicker(Composite parent) {
		var panel = new SshConnectionLookup(this, parent, false, QuickShareInvite.MONGODB_CONNECTION, true);
		panel.setLayoutData(GridDataBuilder.create().grab(true, true).build());

		panel.setItemDecorator(connection -> { return null; });

		// Assign is only enabled when every selected item is a connection
		panel.onSelectionChanged(value -> {
			// Any selected item that is not a connection makes the two counts differ, which keeps
			// Assign disabled.
			var hasSelection = panel.getSelectedItems().length == panel.getSelectedConnections().size();
			getButton(IDialogConstants.OK_ID).setEnabled(hasSelection);
		});

		return panel;
	}

	public ArrayList getSelectedConnections() {
		return selectedConnections;
	}

	public void setProfile(SshProfile profile) {
		this.profile = profile;
	}

	private void bindTreeActions() {

		var keyMap = new KeyBindings();
		var viewer = connectionPicker.getTreeViewer();
		var tree = connectionPicker.getTree();

		// bind expand all / collapse all
		keyMap.forAction(ShortcutAction.GENERAL_EXPAND_ALL).setHandler(() -> viewer.expandAll());
		keyMap.forAction(ShortcutAction.GENERAL_COLLAPSE_ALL).setHandler(viewer::collapseAll);

		KeyBinder.attach(tree, keyMap);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		createButton(parent, IDialogConstants.OK_ID, "Assign", true);
		// Assign starts disabled, and only the tree's selection listener can turn it on.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed() {
		// The copy is taken before super.okPressed closes the dialog and disposes the tree, so the
		// result is still there after the close.
		selectedConnections = new ArrayList(connectionPicker.getSelectedConnections());
		super.okPressed();
	}

}
