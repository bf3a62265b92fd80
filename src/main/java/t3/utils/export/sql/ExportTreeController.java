/*
 * Shows scanned fields in a four-column checkbox tree of SqlFieldTreeEntry nodes under rootNode,
 * which it shares with ExportDialog. showResults rebuilds rootNode and records the scan order.
 * Sorting and adding or removing custom fields all change rootNode and then go through
 * onNodeChanged. That resets the viewer input, expands every row, reapplies each stored tick and
 * reports rootNode to onSelectionChanged. A tick in the tree reports rootNode the same way.
 * Sorting and adding a custom field do nothing while rootNode is null, that is, before a scan.
 */
package t3.utils.export.sql;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.docsview.tableview.SortDirection;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.eldanex.gui.fieldtree.CheckState;
import t3.utils.export.source.DataSource;
import t3.utils.widgets.GridDataBuilder;

/**
 * The field selection of an SQL export unit: the scanned fields with their most frequent type and the SQL column
 * each is exported to, ticked to be exported; custom fields can be added and removed, and the fields reordered
 * and sorted.
 */
public class ExportTreeController extends ExportDialog {
	/**
	 * ExportTreeView sets this from its "Show ticked fields only" box and then refreshes the tree;
	 * the first filter is given this controller.
	 */
	boolean showCheckedOnly;
	/**
	 * The position of each scanned node, numbered from 0 with parents before children; custom
	 * fields are never entered.
	 */
	private Map<FieldTreeNode, Integer> scanOrder;

	public ExportTreeController(Composite parent, DataSource exportUnit, Supplier connection, Consumer onScanFinished,
			Consumer onSelectionChanged, Supplier exportUnitIndex) {
		super(parent, exportUnit, connection, onScanFinished, onSelectionChanged, exportUnitIndex, null);
	}

	@Override
	protected CheckboxTreeViewer createTree(Composite parent) {
		CheckboxTreeViewer tree = new CheckboxTreeViewer(parent, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		tree.getTree().setHeaderVisible(true);
		tree.getTree().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		tree.setContentProvider(new FieldTreeContentProvider(this));
		// A row is shown only when both filters accept it; the second filter hides nodes whose
		// visible flag is off.
		tree.setFilters(new CheckedOnlyViewerFilter(this), new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				return ((FieldTreeNode) element).isVisible();
			}
		});
		addColumn(tree, "Field", 180, SqlFieldTreeEntry::getDisplayName);
		addColumn(tree, "Type", 120, SqlFieldTreeEntry::getTypeSummary);
		addColumn(tree, "Column", 140, SqlFieldTreeEntry::getMappingName);
		// A field with no mapped SQL type shows an empty cell rather than failing.
		addColumn(tree, "SQL type", 90, entry -> entry.getMappingType() == null ? "" : entry.getMappingType().name());
		tree.addCheckStateListener(event -> {
			FieldTreeNode node = (FieldTreeNode) event.getElement();
			// The node's own state is stored first, then handed to the inherited setCheckState,
			// and the whole tree is reported.
			node.setCheckState(event.getChecked() ? CheckState.CHECKED : CheckState.UNCHECKED);
			setCheckState(node, node.getCheckState());
			onSelectionChanged.accept(rootNode);
		});
		tree.addSelectionChangedListener(event -> refreshToolbar());
		return tree;
	}

	private static void addColumn(CheckboxTreeViewer tree, String title, int width, Function<SqlFieldTreeEntry, String> text) {
		TreeViewerColumn column = new TreeViewerColumn(tree, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.apply((SqlFieldTreeEntry) element);
			}
		});
	}

	/**
	 * The tree of the scanned fields (all unticked); the scan order is kept for the natural sort.
	 */
	@Override
	protected void showResults(Document2 fields) {
		rootNode = new SqlFieldTreeEntry(null);
		addFields(rootNode, fields.getChildren());
		scanOrder = new HashMap<>();
		// The map grows by one entry with each put, so fields a{b} and c get a=0, b=1 and c=2.
		rootNode.getDescendants().forEach(node -> scanOrder.put(node, scanOrder.size()));
		showTree();
	}

	private static void addFields(FieldTreeNode parent, List<DocumentField> fields) {
		for (DocumentField field : fields) {
			SqlFieldTreeEntry entry = new SqlFieldTreeEntry(field);
			parent.addChild(entry);
			if (field.isContainer()) {
				addFields(entry, field.getChildren());
			}
		}
	}

	private void showTree() {
		// The input is the top-level fields, not rootNode, so the nameless root is never a row.
		fieldTree.setInput(rootNode.getChildren().toArray(new SqlFieldTreeEntry[0]));
		fieldTree.expandAll();
		// Setting the input drops the viewer's ticks, so the stored state of every node is applied
		// again.
		rootNode.getDescendants().forEach(this::updateCheckState);
	}

	@Override
	protected void sortBy(SortDirection direction) {
		if (rootNode == null) {
			return;
		}
		// Names are compared in lower case, so "Age" and "age" sort together.
		Comparator<FieldTreeNode> byName = Comparator.comparing(node -> node.getFieldName().toLowerCase());
		Comparator<FieldTreeNode> order = switch (direction) {
		case Ascending -> byName;
		case Descending -> byName.reversed();
		// The natural order restores scanOrder; a custom field has no entry and takes MAX_VALUE,
		// so it comes after its scanned siblings.
		default -> Comparator.comparing(node -> scanOrder.getOrDefault(node, Integer.MAX_VALUE));
		};
		((SqlFieldTreeEntry) rootNode).sortChildren(order);
		onNodeChanged(rootNode);
	}

	@Override
	protected void onNodeChanged(FieldTreeNode fieldTreeNode) {
		showTree();
		onSelectionChanged.accept(rootNode);
	}

	/**
	 * Adds a ticked custom field (a string) below the selected field, or at the top without a selection.
	 */
	@Override
	protected void onCustomFieldsRequested() {
		if (rootNode == null) {
			return;
		}
		// A blank or all-space name gets an error message and cannot be confirmed.
		InputDialog dialog = new InputDialog(fieldTree.getTree().getShell(), "Add custom field", "Field name:", "",
				name -> name.isBlank() ? "Enter a field name" : null);
		if (dialog.open() != Window.OK) {
			return;
		}
		// Exactly one selected row becomes the parent; no selection or several selected rows put
		// the field at the top.
		FieldTreeNode parent = getSelection().size() == 1 ? (FieldTreeNode) getSelection().getFirstElement() : rootNode;
		// The name is trimmed, and the field is typed as a string.
		SqlFieldTreeEntry field = new SqlFieldTreeEntry(new DocumentField(dialog.getValue().trim(), FieldType.STRING), true);
		parent.addChild(field);
		// The tick is stored on the node before the redraw, so showTree shows it as ticked.
		field.setCheckState(CheckState.CHECKED);
		setCheckState(field, CheckState.CHECKED);
		onNodeChanged(rootNode);
	}

	@Override
	protected void onRemoveCustomField() {
		for (Object element : getSelection().toList()) {
			FieldTreeNode node = (FieldTreeNode) element;
			// Scanned fields in the selection are skipped; removing a custom field takes its
			// children with it.
			if (node.isCustom() && node.getParent() != null) {
				node.getParent().removeChild(node);
			}
		}
		onNodeChanged(rootNode);
	}

	/**
	 * The scanned fields, with their ticks and SQL columns; null before the first scan.
	 */
	public SqlFieldTreeEntry getFields() {
		// Null until showResults has built the tree.
		return (SqlFieldTreeEntry) rootNode;
	}
}
