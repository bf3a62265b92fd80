/*
 * Lets the user pick an existing SSH profile or type a new name to save under. Each profile row
 * holds a name, a connection count and a timestamp. Typing in the name field selects the matching
 * row, and selecting a row fills the field through ProfileSelectionListener2 and
 * onProfileSelected. On Save, an empty name is rejected. A selected row asks for overwrite
 * confirmation, using the connection count from profiles. The chosen name is stored in profileName
 * before the dialog closes, so getProfileName still works after the widgets are disposed.
 */
package t3.eldanex.gui.ssh.dialog;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.Triple;
import t3.utils.gui.FontFactory;
import t3.utils.gui.FontIds;
import t3.utils.gui.NonThemedWidget;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class SaveSshProfileDialog extends BaseDialog {

	/**
	 * Rows are Triples: first is the profile name, second is the connection count (read as an int
	 * by countConnections), and third is the timestamp shown in the table.
	 */
	private final List profiles;
	/**
	 * Package-visible so ProfileSelectionListener2 can read the selected name.
	 */
	ProfileTable profileTable;
	private NonThemedWidget nameField;
	/**
	 * Set in okPressed just before the dialog closes; getProfileName returns it once the name
	 * field is disposed.
	 */
	private String profileName = "";

	public SaveSshProfileDialog(Shell parentShell, List profiles) {
		super(parentShell);
		setDialogTitle("Save SSH Profile");
		this.profiles = profiles;
	}

	private void createProfileTable(Composite parent) {

		profileTable = new ProfileTable(parent, 300, 160);
		profileTable.setProfiles(profiles);
		profileTable.getTable().addSelectionListener(new ProfileSelectionListener2(this));
	}

	private void createNameField(Composite parent) {

		nameField = new NonThemedWidget(parent, "SSH Profile Name");
		nameField.setToolTipText("SSH Profile Name");
		nameField.setLayoutData(GridDataBuilder.create().indent(4, 4).grab(true, false).build());
		nameField.onChange(() -> {
			nameField.getOptionalText().ifPresent(str -> {
				// selectByName clears the selection when no row matches. Typing a new name
				// therefore drops any earlier selection and skips the overwrite prompt in
				// okPressed.
				profileTable.selectByName(str);

			});
		});
	}

	private int countConnections(String profileName) {
		// Scans the rows in order and returns the count of the first row with this name, or 0 if
		// none matches. For example, a row (web, 3, t) gives 3 for web.
		for (Triple entry : (List<Triple>) profiles) {
			if (entry.first.equals(profileName)) {
				return (int) entry.second;
			}
		}
		return 0;
	}

	public String getProfileName() {
		// An empty field yields "" rather than null, so callers can compare the name directly. Once the
		// dialog has closed, the name it was saved with.
		return DisplayDpi.isDisposed(nameField) ? profileName : nameField.getOptionalText().orElse("");
	}

	/**
	 * Called when the user selects a row in the profile table.
	 * Updates the name text field to reflect the selection.
	 */
	void onProfileSelected(String profileName) {
		if (!DisplayDpi.isDisposed(nameField))
			nameField.setText(profileName);

		// Keep the table selection in sync (if triggered from elsewhere)
		if (!(DisplayDpi.isDisposed(profileTable)) && !profileTable.getSelectedName().equals(profileName))
			profileTable.selectByName(profileName);
	}

	private Composite createSection(Composite parent) {
		var section = new Composite(parent, SWT.NONE);
		var sectionLayout = GridLayoutBuilder.create().margins(10, 5).build();
		section.setLayout(sectionLayout);
		section.setLayoutData(GridDataBuilder.create().grab(true, true).build());

		return section;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		var container = (Composite) super.createDialogArea(parent);
		container.setLayoutData(GridDataBuilder.create().grab(true, true).hint(600, 300).build());
		var layout = GridLayoutBuilder.create().margins(0, 0).spacing(0, 0).build();
		container.setLayout(layout);

		// Profile table label
		var label = new Label(createSection(container), SWT.NONE);
		label.setText("SSH Profiles");
		var fontData = label.getFont().getFontData();
		for (var f : fontData) f.setStyle(SWT.BOLD);
		label.setFont(FontFactory.getFont(FontIds.DIALOG_TITLE_MAIN_FONT, DisplayDpi.getDisplay()));

		createProfileTable(createSection(container));

		// Name field label
		var profileNameLabel = new Label(createSection(container), SWT.NONE);
		profileNameLabel.setText("New SSH profile name");
		profileNameLabel.setFont(FontFactory.getFont(FontIds.DIALOG_TITLE_MAIN_FONT, DisplayDpi.getDisplay()));

		container.forceFocus();

		createNameField(createSection(container));

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		createButton(parent, IDialogConstants.OK_ID, "Save", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed() {
		// Reject empty profile names
		if (getProfileName() == null || getProfileName().isEmpty()) {
			// Returning without calling super.okPressed keeps the dialog open so the user can try
			// again.
			MessageDialogs.showError(getShell(), "Invalid Profile", "Please choose a profile from the table or enter a new profile name!");
			return;
		}

		// A selected row means the name belongs to an existing profile, whether it was picked from
		// the table or typed to match a row.
		if (profileTable.hasSelection()) {
			var connectionNum = countConnections(getProfileName());
			// Only exactly one uses the singular: 1 gives "1 connection", while 0 and 2 give "0
			// connections" and "2 connections".
			var message = String.format("You are about to overwrite %s that currently has %s assigned to it.\n\nAre you sure you wish to proceed?\n",
					getProfileName(),
					connectionNum == 1 ? "1 connection" : connectionNum + " connections");
			if (!MessageDialogs.confirm(getShell(), "Overwrite SSH Profile", message, "Overwrite"))
				return;
		}

		profileName = getProfileName();
		super.okPressed();
	}
}
