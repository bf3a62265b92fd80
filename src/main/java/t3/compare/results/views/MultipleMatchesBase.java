/*
 * Shows groups of match-field values in a four-column table, with the sizes of each group's two
 * key sets. setUnmatched throws away all rows and builds them again from the given groups. The two
 * connections are stored for subclasses, and this class does not read them.
 */
package t3.compare.results.views;

import java.util.Collection;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import app.compare.config.KeyGroup;
import t3.utils.connman.ServerConnection;

/**
 * Table of the match-field values shared by several documents on a side (n:m matches), with the
 * number of source and target documents of each.
 */
public abstract class MultipleMatchesBase extends Composite {
	private final Table table;
	protected final ServerConnection sourceConnection;
	protected final ServerConnection targetConnection;

	protected MultipleMatchesBase(ServerConnection sourceConnection, ServerConnection targetConnection, Composite parent) {
		super(parent, SWT.NONE);
		this.sourceConnection = sourceConnection;
		this.targetConnection = targetConnection;
		setLayout(new FillLayout());
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		for (String title : new String[] {"Match fields", "Values", "# Source documents", "# Target documents"}) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(title);
			// Each column starts at a fixed width of 160 pixels.
			column.setWidth(160);
		}
	}

	public void setUnmatched(Collection unmatched) {
		// Rows are cleared first, so a null or empty collection leaves an empty table.
		table.removeAll();
		if (unmatched == null) {
			return;
		}
		// The raw collection is cast element by element, so any element that is not a KeyGroup
		// fails with ClassCastException.
		for (KeyGroup group : (Collection<KeyGroup>) unmatched) {
			Pair labels = group.escapedContents();
			TableItem item = new TableItem(table, SWT.NONE);
			// The first and second of the escaped pair fill the two text columns. The key A set
			// size goes in the source column and the key B set size in the target column.
			item.setText(new String[] {(String) labels.getFirst(), (String) labels.getSecond(),
					String.valueOf(group.getKeysA().size()), String.valueOf(group.getKeysB().size())});
		}
	}
}
