/*
 * Compares the two states of each document of a scan. setDocumentChanges fills the ids list and
 * the table, setConflicts marks rows, and selecting a row runs showItem. showItem diffs the pair
 * with ChangeDiffer and builds both trees, painting the differing paths red. Revert needs
 * setComparison and a connection first, or it does nothing. It upserts the left state into the
 * target collection and then calls refresh.
 */
package t3.compare.ui.diff;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import com.mongodb.client.model.ReplaceOptions;

import app.compare.config.ComparisonConfig;
import app.sync.job.JobContext;
import t3.compare.config.diff.ChangeDiffer;
import t3.sync.mapping.document.DocumentPair;
import t3.sync.tracking.DocumentId;
import t3.utils.connman.ServerConnection;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.tabfolder.support.DockTabItem;
import utils.docsview.DocsViewStyle;

/**
 * Side-by-side diff of the documents of a restore scan: the list of documents (conflicts marked) above,
 * the left and right state of the selected one below, the fields that differ in red. With revert allowed,
 * the left state of the selected document can be written over the live one.
 */
public class DiffView extends Composite {

	private final Label infoLabel;
	private final Table table;
	private final Label leftTitle;
	private final Label rightTitle;
	private final Tree leftTree;
	private final Tree rightTree;
	private final Button revertButton;
	private final boolean allowRevert;
	protected final JobContext scanResult;
	private ServerConnection connection;
	private ComparisonConfig comparison;
	private DockTabItem dockTab;
	/**
	 * Row order of the table, taken from the key set of changes. Index i here is table row i,
	 * which is why the key map is a LinkedHashMap.
	 */
	private final List<DocumentId> ids = new ArrayList<>();
	/**
	 * setDocumentChanges replaces this field with the caller's map itself. Later lookups by id go
	 * through it.
	 */
	private Map<DocumentId, DocumentPair> changes = new LinkedHashMap<>();
	/**
	 * Checked with contains once per row in fillTable.
	 */
	private List<DocumentId> conflicts = new ArrayList<>();

	public DiffView(Composite parent, DocsViewStyle style, ServerConnection connection, boolean allowRevert,
			boolean onDemand, JobContext scanResult) {
		super(parent, SWT.NONE);
		this.connection = connection;
		this.allowRevert = allowRevert;
		this.scanResult = scanResult;
		// Two columns: the info label and the buttons share the first row, while the table and the
		// sash span both columns.
		setLayout(new GridLayout(2, false));

		infoLabel = new Label(this, SWT.WRAP);
		infoLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Composite buttons = new Composite(this, SWT.NONE);
		buttons.setLayout(new GridLayout(2, true));
		Button refreshButton = new Button(buttons, SWT.PUSH);
		refreshButton.setText("Refresh");
		refreshButton.addListener(SWT.Selection, e -> refresh());
		revertButton = new Button(buttons, SWT.PUSH);
		revertButton.setText("Revert document");
		// When revert is not allowed, the button is hidden. showItem also checks allowRevert, so
		// the button never becomes enabled.
		revertButton.setVisible(allowRevert);
		revertButton.setEnabled(false);
		revertButton.addListener(SWT.Selection, e -> revertSelected());

		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		table.setHeaderVisible(true);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		tableData.heightHint = 100;
		table.setLayoutData(tableData);
		TableColumn idColumn = new TableColumn(table, SWT.NONE);
		idColumn.setText("_id");
		idColumn.setWidth(240);
		TableColumn stateColumn = new TableColumn(table, SWT.NONE);
		stateColumn.setText("State");
		stateColumn.setWidth(120);
		// The selection index is used directly as an index into ids. This depends on fillTable
		// making exactly one row per id, in the same order.
		table.addListener(SWT.Selection, e -> showItem(table.getSelectionIndex()));

		SashForm sash = new SashForm(this, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		Composite left = side(sash);
		leftTitle = new Label(left, SWT.NONE);
		leftTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		leftTree = new Tree(left, SWT.BORDER);
		leftTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite right = side(sash);
		rightTitle = new Label(right, SWT.NONE);
		rightTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		rightTree = new Tree(right, SWT.BORDER);
		rightTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/**
	 * Zero margins make the title and tree of each side fill its half of the sash.
	 */
	private static Composite side(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		c.setLayout(layout);
		return c;
	}

	public void setDockTab(DockTabItem dockTab) {
		this.dockTab = dockTab;
	}

	public void setConnection(ServerConnection connection) {
		this.connection = connection;
	}

	public void setBackupInfo(String info) {
		infoLabel.setText(info);
	}

	public void setColumnTitles(String leftText, String rightText) {
		leftTitle.setText(leftText);
		rightTitle.setText(rightText);
	}

	public void setComparison(ComparisonConfig comparison) {
		this.comparison = comparison;
	}

	public void setDocumentChanges(Map<DocumentId, DocumentPair> changes) {
		// Only the table is rebuilt here. The trees keep their last content until a row is shown
		// again.
		this.changes = changes;
		ids.clear();
		ids.addAll(changes.keySet());
		fillTable();
	}

	public void setConflicts(List<DocumentId> conflicts) {
		this.conflicts = conflicts;
		// Rebuilding the table only changes the State column. The id list stays as it is.
		fillTable();
	}

	private void fillTable() {
		table.removeAll();
		for (DocumentId id : ids) {
			new TableItem(table, SWT.NONE).setText(new String[] { String.valueOf(id.getValue()),
					conflicts.contains(id) ? "Conflict" : "" });
		}
	}

	/**
	 * Selects the document of that row and shows its two states; an index out of range clears the sides.
	 */
	public void selectItem(int index) {
		// The selection is set only for a valid row. showItem still runs and clears both sides for
		// an invalid index such as -1.
		if (index >= 0 && index < table.getItemCount()) {
			table.setSelection(index);
		}
		showItem(index);
	}

	private void showItem(int index) {
		leftTree.removeAll();
		rightTree.removeAll();
		// Revert starts disabled, so it is on only while a valid pair is shown.
		revertButton.setEnabled(false);
		if (index < 0 || index >= ids.size()) {
			return;
		}
		DocumentPair pair = changes.get(ids.get(index));
		// fill looks up dotted paths such as address.city in this set. A field is marked only when
		// the differ reports it in that same form.
		Set<String> differing = new ChangeDiffer().diff(pair.oldDocument, pair.newDocument);
		fill(leftTree, null, "", pair.oldDocument, differing);
		fill(rightTree, null, "", pair.newDocument, differing);
		// A document with no left state, present only on the right, shows an empty left tree and
		// cannot be reverted.
		revertButton.setEnabled(allowRevert && pair.oldDocument != null);
	}

	private void fill(Tree tree, TreeItem parent, String prefix, Document document, Set<String> differing) {
		// A null state leaves its tree empty.
		if (document == null) {
			return;
		}
		for (Map.Entry<String, Object> field : document.entrySet()) {
			String path = prefix + field.getKey();
			// Top-level fields go straight into the tree, and nested ones go under their parent
			// item.
			TreeItem item = parent == null ? new TreeItem(tree, SWT.NONE) : new TreeItem(parent, SWT.NONE);
			// Only embedded documents are expanded into children. Any other value, arrays
			// included, is shown on one line through its toString.
			if (field.getValue() instanceof Document) {
				item.setText(field.getKey());
				fill(tree, item, path + ".", (Document) field.getValue(), differing);
				item.setExpanded(true);
			} else {
				item.setText(field.getKey() + ": " + field.getValue());
			}
			// Each item is coloured by its own path, so a parent turns red only when its own path
			// is in the set.
			if (differing.contains(path)) {
				item.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
			}
		}
	}

	/**
	 * Writes the left state of the selected document over the live document of the target collection.
	 */
	private void revertSelected() {
		int index = table.getSelectionIndex();
		// The method returns silently when no row is selected or when comparison or connection is
		// not set.
		if (index < 0 || comparison == null || connection == null) {
			return;
		}
		DocumentId id = ids.get(index);
		Document state = changes.get(id).oldDocument;
		if (!MessageDialogs.confirm(getShell(), "Revert document", "Write the state on the left over document _id: "
				+ id.getValue() + "?")) {
			return;
		}
		// The filter matches on _id, and upsert(true) creates the document again if it no longer
		// exists in the target collection.
		connection.getDatabase(comparison.getTargetConfig().getDatabaseName())
				.getCollection(comparison.getTargetConfig().getCollectionName())
				.replaceOne(new Document("_id", id.getValue()), state, new ReplaceOptions().upsert(true));
		// The selected row is shown again after the write. Subclass overrides of refresh may
		// rescan.
		refresh();
	}

	/**
	 * Shows the selected document again; subclasses run their scan again.
	 */
	public void refresh() {
		// With no selection the index is -1, so both sides are cleared.
		showItem(table.getSelectionIndex());
	}
}
