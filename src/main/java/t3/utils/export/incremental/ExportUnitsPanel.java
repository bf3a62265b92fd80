package t3.utils.export.incremental;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import t3.utils.export.ui.settings.format.ExportFormat;
import t3.utils.export.unit.ExportUnit;
import t3.utils.export.unit.UnitTarget;

/**
 * The list of export units of the export wizard: one row per unit (a multi-line query adds a row per line), with
 * its source, kind, location, format and target. A unit that writes to the file of an earlier unit is appended to
 * it. Double-click or the context menu edits, duplicates or removes the selected units.
 */
public class ExportUnitsPanel {
	final TreeViewer viewer;
	private final List<ExportUnitNode> nodes = new ArrayList<>();
	private final Consumer<ExportUnit> onEdit;
	private final Runnable onChange;

	/**
	 * onEdit gets the unit to edit; the unit has left the list then. onChange runs whenever units were added or
	 * removed.
	 */
	public ExportUnitsPanel(Composite parent, Consumer<ExportUnit> onEdit, Runnable onChange) {
		this.onEdit = onEdit;
		this.onChange = onChange;
		viewer = new TreeViewer(parent, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		viewer.getTree().setHeaderVisible(true);
		viewer.setContentProvider(new ExportTreeContentProvider());
		addColumn("Source", 160, ExportTreeNode::getLabel);
		addColumn("Query", 120, ExportTreeNode::getDetail);
		addColumn("Kind", 70, ExportTreeNode::getKind);
		addColumn("Location", 120, ExportTreeNode::getLocation);
		addColumn("Format", 90, ExportTreeNode::getFormatName);
		addColumn("Target", 160, ExportTreeNode::getStatusText);
		viewer.getTree().addMouseListener(new EditOnDoubleClickListener(this));
		Menu menu = new Menu(viewer.getTree());
		menu.addMenuListener(new UnitContextMenuListener(this, menu));
		viewer.getTree().setMenu(menu);
		// The live nodes list is the input, so refresh() after changing it updates the rows.
		viewer.setInput(nodes);
	}

	private void addColumn(String title, int width, Function<ExportTreeNode, String> text) {
		TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.apply((ExportTreeNode) element);
			}
		});
	}

	public void setLayoutData(GridData data) {
		viewer.getTree().setLayoutData(data);
	}

	public void addUnit(ExportUnit unit) {
		UnitTarget target = unit.getTarget();
		// Only CSV and JSON units are joined to an earlier unit's file here.
		if (unit.getFormat() == ExportFormat.CSV || unit.getFormat() == ExportFormat.JSON) {
			for (ExportUnitNode node : nodes) {
				UnitTarget earlier = node.getUnit().getTarget();
				// Only file owners match, so every later unit points at the first. E.g. JSON units
				// 0, 1 and 2 to "orders" make 1 and 2 delegate to node 0.
				if (!earlier.isDelegated() && node.getUnit().getFormat() == unit.getFormat() && earlier.getTargetName().equals(target.getTargetName())) {
					unit = unit.withTarget(new UnitTarget(target.getTargetName(), null, node));
					break;
				}
			}
		}
		// The index is the node's position in nodes; remove() rebuilds the list to keep it that
		// way.
		nodes.add(new ExportUnitNode(nodes.size(), unit));
		viewer.refresh();
		onChange.run();
	}

	public List<ExportUnit> getUnits() {
		List<ExportUnit> units = new ArrayList<>();
		nodes.forEach(node -> units.add((ExportUnit) node.getUnit()));
		return units;
	}

	/**
	 * The units of the selected rows, each once (a query line stands for its unit).
	 */
	private List<ExportUnitNode> getSelectedNodes() {
		// Ordered and without duplicates: a unit and one of its query lines selected together give
		// it once.
		Set<ExportUnitNode> selected = new LinkedHashSet<>();
		for (Object element : viewer.getStructuredSelection().toList()) {
			selected.add(element instanceof ExportUnitLine ? ((ExportUnitLine) element).getParent() : (ExportUnitNode) element);
		}
		return new ArrayList<>(selected);
	}

	/**
	 * Hands the first selected unit to the editor and takes it out of the list.
	 */
	void editSelectedUnits() {
		List<ExportUnitNode> selected = getSelectedNodes();
		if (!selected.isEmpty()) {
			ExportUnit unit = (ExportUnit) selected.get(0).getUnit();
			remove(selected.subList(0, 1));
			// The delegate is dropped so the unit is matched afresh if it is added again.
			onEdit.accept(unit.withTarget(new UnitTarget(unit.getTarget().getTargetName(), unit.getTarget().getContainer(), null)));
		}
	}

	/**
	 * Incremental units are not duplicated: a copy would resume from the same stored points.
	 */
	boolean canDuplicateUnits() {
		return getSelectedNodes().stream().noneMatch(node -> node.getUnit().isIncremental());
	}

	void duplicateSelectedUnits() {
		// Each copy goes through addUnit, so a CSV or JSON copy is appended to the file of its
		// original.
		getSelectedNodes().forEach(node -> addUnit((ExportUnit) node.getUnit()));
	}

	void removeSelectedUnits() {
		remove(getSelectedNodes());
	}

	/**
	 * Removes the nodes; the others are numbered and joined to the files of earlier units again.
	 */
	private void remove(List<ExportUnitNode> removed) {
		List<ExportUnit> kept = new ArrayList<>();
		for (ExportUnitNode node : nodes) {
			if (!removed.contains(node)) {
				ExportUnit unit = (ExportUnit) node.getUnit();
				// Delegation is cleared so addUnit can rejoin each unit to the earliest kept unit
				// with its file. A unit joined to a removed unit moves to another, or owns the
				// file itself.
				kept.add(unit.withTarget(new UnitTarget(unit.getTarget().getTargetName(), unit.getTarget().getContainer(), null)));
			}
		}
		nodes.clear();
		kept.forEach(this::addUnit);
		viewer.refresh();
		onChange.run();
	}
}
