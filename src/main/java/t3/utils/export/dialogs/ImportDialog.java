/*
 * Builds a dialog that copies one collection's documents into a named collection on the same
 * connection and database. The constructor fixes the source and target connection and database.
 * The target collection stays null until the user types a name, or double-clicks a list entry,
 * which fills the text field. Each edit of that field stores the trimmed name and calls refresh,
 * which asks the target descriptor what is still missing and enables Apply only when nothing is.
 * Apply then runs the copy and reports the count or the error.
 */
package t3.utils.export.dialogs;

import org.bson.Document;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;

import t3.utils.connman.ServerConnection;
import t3.utils.export.DocumentTransfer;
import t3.utils.export.ExportFormat;
import t3.utils.export.ItemLabel;

/**
 * Imports the documents of a source collection into a target collection of the same database: the list shows the
 * database's collections, a double click takes the selected one into the target name for editing, Apply copies.
 */
class ImportDialog extends Dialog {

	/**
	 * Package-visible so the descriptor and listener classes built with this dialog can read the
	 * source and target; the target starts equal to the source connection and database.
	 */
	ServerConnection sourceConnection;
	String sourceDatabase;
	String sourceCollection;
	ServerConnection targetConnection;
	String targetDatabase;
	/**
	 * Null until the target text field holds a non-blank name.
	 */
	String targetCollection;
	/**
	 * Preselected in the combo and shown again in the format label by refresh.
	 */
	ExportFormat format = ExportFormat.JSON_MONGOSH;
	Combo formatCombo;
	private Label formatLabel;
	private Label messageLabel;
	private List collectionList;
	private Text targetText;
	private Button applyButton;

	ImportDialog(Shell parent, ServerConnection connection, String database, String collection) {
		super(parent);
		this.sourceConnection = connection;
		this.sourceDatabase = database;
		this.sourceCollection = collection;
		this.targetConnection = connection;
		this.targetDatabase = database;
	}

	ItemLabel getSourceItem() {
		return new SourceDescriptor(this);
	}

	ItemLabel getTargetItem() {
		return new TargetDescriptor(this);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Import Collection");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		new Label(area, SWT.NONE).setText("Source:");
		Label source = new Label(area, SWT.NONE);
		source.setText(sourceDatabase + "." + sourceCollection);
		source.setToolTipText(getSourceItem().getCollectionTooltip());
		new Label(area, SWT.NONE).setText("Format:");
		formatCombo = new Combo(area, SWT.READ_ONLY);
		for (ExportFormat f : ExportFormat.values()) {
			formatCombo.add(f.toLongDescription());
		}
		formatCombo.setText(format.toLongDescription());
		formatCombo.addSelectionListener(new FormatSelectionListener(this));
		formatLabel = new Label(area, SWT.WRAP);
		formatLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		collectionList = new List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		listData.heightHint = 160;
		collectionList.setLayoutData(listData);
		// The list shows the collections already in the target database, so a double click can
		// only propose an existing name; the text field still accepts any new name.
		collectionList.setItems(targetConnection.getCollectionNames(targetDatabase, true).toArray(new String[0]));
		collectionList.addMouseListener(new EditDoubleClickListener(this));
		new Label(area, SWT.NONE).setText("Target collection:");
		targetText = new Text(area, SWT.BORDER);
		targetText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		targetText.addModifyListener(e -> {
			// A blank field clears the target so refresh disables Apply; otherwise surrounding
			// spaces are dropped, e.g. "  users " becomes users.
			targetCollection = targetText.getText().isBlank() ? null : targetText.getText().trim();
			refresh();
		});
		applyButton = new Button(area, SWT.PUSH);
		applyButton.setText("Apply");
		applyButton.addSelectionListener(new ApplyListener(this));
		messageLabel = new Label(area, SWT.NONE);
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
		// Refresh runs here because JFace creates the button bar after the dialog area, so every
		// label and the Apply button exist by now.
		refresh();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.CLOSE_ID) {
			close();
			return;
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * Shows the chosen format and what is still missing, and allows Apply once the target is complete.
	 */
	void refresh() {
		formatLabel.setText(format.toLongDescription());
		String missing = getTargetItem().getMissingMessage();
		// The lock is checked only once nothing else is missing, so a missing-parts message takes
		// precedence over the read-only one.
		if (missing == null && getTargetItem().isLocked()) {
			missing = "The target connection is read-only";
		}
		messageLabel.setText(missing == null ? "" : missing);
		applyButton.setEnabled(missing == null);
		messageLabel.getParent().layout();
	}

	/**
	 * Takes the selected collection into the target name for editing.
	 */
	void editSelected() {
		// With nothing selected the index is -1, which getItem would reject.
		if (collectionList.getSelectionIndex() < 0) {
			return;
		}
		// Setting the text fires the modify listener, so targetCollection and the Apply state
		// update without a direct call; selectAll then lets typing replace the proposed name.
		targetText.setText(collectionList.getItem(collectionList.getSelectionIndex()));
		targetText.setFocus();
		targetText.selectAll();
	}

	/**
	 * Copies the source collection's documents into the target collection.
	 */
	void apply() {
		MongoCollection<Document> source = sourceConnection.getDatabase(sourceDatabase).getCollection(sourceCollection);
		MongoCollection<Document> target = targetConnection.getDatabase(targetDatabase).getCollection(targetCollection);
		try {
			// False is passed where the import wizard passes its replace-duplicates check box.
			long count = DocumentTransfer.copyCollection(source.find(), target, false);
			messageLabel.setText(count + " documents imported into " + targetCollection);
		} catch (RuntimeException e) {
			Logger.error(e, "Import into {} failed", targetCollection);
			MessageDialog.openError(getShell(), "Import failed", String.valueOf(e.getMessage()));
		}
		messageLabel.getParent().layout();
	}
}
