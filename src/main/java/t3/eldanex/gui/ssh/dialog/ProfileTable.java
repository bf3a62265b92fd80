package t3.eldanex.gui.ssh.dialog;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import t3.eldanex.gui.credential.SshProfile;
import t3.eldanex.gui.ssh.credential.SshCredentialManager;
import app.utils.Triple;
import t3.utils.connman.ConnectionInfo;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.TextFactory;

/**
 * A {@link Composite} that hosts a table of SSH profile names, their assigned
 * connection counts and last modification times. Columns resize to fill the available width.
 */
public class ProfileTable extends Composite {

	private final Table table;
	private final Image userImage = ColorPalette.getImage(IconKey.UserColor);

	public ProfileTable(Composite parent, int width, int height) {
		super(parent, SWT.NONE);
		// The width and height are size hints; the table still grows to fill its parent.
		setLayoutData(GridDataBuilder.create().indent(4, 4).grab(true, true).hint(width, height).build());

		table = (Table) TextFactory.TABLE.create(this);

		var nameColumn = new TableColumn(table, SWT.NONE);
		nameColumn.setText("Profile Name");

		var connectionsColumn = new TableColumn(table, SWT.NONE);
		connectionsColumn.setText("Connections Assigned");

		var modifiedColumn = new TableColumn(table, SWT.NONE);
		modifiedColumn.setText("Last Modified");

		var layout = new TableColumnLayout();
		// Equal weights split the available width evenly across the three columns.
		layout.setColumnData(nameColumn, new ColumnWeightData(1));
		layout.setColumnData(connectionsColumn, new ColumnWeightData(1));
		layout.setColumnData(modifiedColumn, new ColumnWeightData(1));
		setLayout(layout);
	}

	// -------------------------------------------------------------------------
	// Row data helpers — build a List from a list of profile names
	// plus their connection counts, looked up against the manager.
	// -------------------------------------------------------------------------

	private static List buildRows(SshCredentialManager manager, Collection names) {
		List rows = new ArrayList<>();
		// Each name must resolve to an SshProfile in the manager, since its last modified time is
		// read without a null check.
		for (String name : (Collection<String>) names) {
			rows.add(new Triple(
					name,
					manager.countConnections(name),
					((SshProfile) manager.getCredential(name)).getLastModified()));
		}
		return rows;
	}

	/**
	 * Returns a {@link List} of rows for every profile in the manager.
	 */
	public static List rowsForAll(SshCredentialManager manager) {
		return buildRows(manager, manager.credentialNames());
	}

	/**
	 * Returns a {@link List} of rows for the profiles the manager finds for {@code prefix}.
	 */
	public static List rowsForName(SshCredentialManager manager, String prefix) {
		return buildRows(manager, manager.searchCredentials(prefix));
	}

	// -------------------------------------------------------------------------
	// Table operations
	// -------------------------------------------------------------------------

	public void setProfiles(List profiles) {
		// Calls arriving after disposal are ignored instead of failing on a disposed widget.
		if (DisplayDpi.isDisposed(table))
			return;
		table.removeAll();

		for (Triple row : (List<Triple>) profiles) {
			addRow((String) row.first, String.valueOf(row.second), ConnectionInfo.formatTimestamp((Instant) row.third));
		}

		// Rows are left unselected so a refreshed table never implies an overwrite target.
		table.deselectAll();
	}

	private void addRow(String profileName, String connectionsAssigned, String date) {

		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(new String[] {
			profileName,
			connectionsAssigned,
			date
		});
		item.setImage(userImage);
	}

	public String getSelectedName() {
		// getText() returns the first column, which holds the profile name.
		return !hasSelection() ? null : table.getSelection()[0].getText();
	}

	public Table getTable() {
		return table;
	}

	public boolean hasSelection() {
		// A selected row with an empty name is not treated as a selection.
		return table.getSelectionCount() > 0 && !table.getSelection()[0].getText().isEmpty();
	}

	/**
	 * Selects the row whose profile name matches {@code name}.
	 * Leaves no row selected if none matches.
	 */
	public void selectByName(String name) {

		if (DisplayDpi.isDisposed(table))
			return;

		// Deselecting first means a name that matches no row leaves the table with nothing
		// selected, which turns off the overwrite confirmation.
		table.deselectAll();

		TableItem[] items = table.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getText().equals(name)) {

				table.select(i);
				return;
			}
		}
	}
}
