/*
 * Dialog that asks for the database and collection in which to look up an id, offering the
 * connection's names in two editable combos. Its starting text comes from the constructor, with
 * null turned into an empty string. Choosing a database from the list reloads the collection list.
 * If listing names fails, the combo is left empty. On OK the typed names are trimmed and kept for
 * the getters; on cancel the getters return the starting values.
 */
package utils.docsview;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.connman.ServerConnection;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Asks which collection an ObjectId refers to: a database and a collection of the connection, starting from the
 * last choice for the field.
 */
public class ReferenceDialog extends BaseDialog {

	private final ServerConnection connection;
	private final String idText;
	/**
	 * Starts as the value passed in, or "" for null; okPressed overwrites it with the trimmed
	 * combo text.
	 */
	private String databaseName;
	private String collectionName;
	private Combo databaseCombo;
	private Combo collectionCombo;

	public ReferenceDialog(Shell parentShell, ServerConnection connection, String idText, String databaseName,
			String collectionName) {
		super(parentShell);
		this.connection = connection;
		this.idText = idText;
		// Null becomes "", so combo.setText and the getters never see null.
		this.databaseName = databaseName == null ? "" : databaseName;
		this.collectionName = collectionName == null ? "" : collectionName;
		setDialogTitle("Follow Reference");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(GridLayoutBuilder.create().numColumns(2).margins(10, 10).spacing(10, 10).build());
		Label message = new Label(composite, SWT.NONE);
		message.setText("Find " + idText + " in:");
		message.setLayoutData(GridDataBuilder.create().span(2, 1).build());
		new Label(composite, SWT.NONE).setText("Database:");
		// DROP_DOWN lets the user type a name that is not in the list.
		databaseCombo = new Combo(composite, SWT.DROP_DOWN);
		databaseCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(250, SWT.DEFAULT).build());
		new Label(composite, SWT.NONE).setText("Collection:");
		collectionCombo = new Combo(composite, SWT.DROP_DOWN);
		collectionCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		// With null as the argument, names lists the databases; with a database name, it lists
		// that database's collections.
		fill(databaseCombo, names(null), databaseName);
		fill(collectionCombo, names(databaseName), collectionName);
		// Choosing another database refills the collections and clears the collection text. Only a
		// choice from the list fires Selection, so typing a database name leaves the collection
		// items as they were.
		databaseCombo.addListener(SWT.Selection, e -> fill(collectionCombo, names(databaseCombo.getText()), ""));
		return composite;
	}

	/**
	 * Any RuntimeException from the connection is logged as a warning and turned into an empty
	 * list, so the dialog still opens with an empty combo.
	 */
	private List<String> names(String database) {
		try {
			return database == null ? connection.getDatabaseNames() : connection.getCollectionNames(database);
		} catch (RuntimeException e) {
			Logger.warn(e, "Could not list the names of {}", database == null ? "the databases" : database);
			return List.of();
		}
	}

	/**
	 * setItems replaces the list, and setText sets the edit text on its own, so the text need not
	 * be one of the items.
	 */
	private static void fill(Combo combo, List<String> names, String text) {
		combo.setItems(names.toArray(new String[0]));
		combo.setText(text);
	}

	@Override
	protected void okPressed() {
		// The combos are read before super.okPressed closes the dialog and disposes the widgets;
		// after that, only these fields hold the user's choice.
		databaseName = databaseCombo.getText().trim();
		collectionName = collectionCombo.getText().trim();
		super.okPressed();
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}
}
