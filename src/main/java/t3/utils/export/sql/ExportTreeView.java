package t3.utils.export.sql;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import t3.eldanex.gui.fieldtree.CheckState;
import t3.eldanex.gui.fieldtree.ScanMode;
import t3.eldanex.gui.fieldtree.ScanSettings;
import t3.utils.export.source.DataSource;

/**
 * The fields of an SQL export unit: how the source is scanned (mode and number of documents), the scan button,
 * ticking every field, showing only the ticked ones, and the field tree.
 */
public class ExportTreeView extends Composite {
	final ExportTreeController controller;
	final Combo scanModeCombo;
	final Spinner documentCount;
	final Button scanButton;
	final Button tickAllButton;
	final Button checkedOnlyButton;

	private final Supplier<DataSource> source;

	/**
	 * The source is asked for at each scan; unitIndex gives the number of the export unit shown in the scan's
	 * notification.
	 */
	public ExportTreeView(Composite parent, Supplier<DataSource> source, Supplier connection, Consumer onSelectionChanged, Supplier unitIndex) {
		super(parent, SWT.NONE);
		this.source = source;
		// Six columns for the six controls of the top row; the tree area below spans all six.
		setLayout(new GridLayout(6, false));
		new Label(this, SWT.NONE).setText("Scan:");
		scanModeCombo = new Combo(this, SWT.READ_ONLY);
		for (ScanMode mode : ScanMode.values()) {
			// The items are ScanMode names, so ScanMode.valueOf in refresh() can read the picked
			// one back.
			scanModeCombo.add(mode.name());
		}
		ScanSettings defaults = new ScanSettings();
		scanModeCombo.setText(defaults.getScanMode().name());
		documentCount = new Spinner(this, SWT.BORDER);
		// At least one document is scanned; the arrows step by 100 and paging steps by 1000, with
		// no decimals.
		documentCount.setValues(defaults.getNumDocsToScan(), 1, Integer.MAX_VALUE, 0, 100, 1000);
		scanButton = new Button(this, SWT.PUSH);
		scanButton.setText("Scan fields");
		scanButton.addSelectionListener(new RefreshSelectionListener(this));
		tickAllButton = new Button(this, SWT.PUSH);
		tickAllButton.setText("Tick all fields");
		tickAllButton.addSelectionListener(new SelectAllSelectionListener(this));
		checkedOnlyButton = new Button(this, SWT.CHECK);
		checkedOnlyButton.setText("Show ticked fields only");
		Composite treeArea = new Composite(this, SWT.NONE);
		treeArea.setLayout(new GridLayout());
		treeArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		// No export unit yet; refresh() sets it just before each scan.
		controller = new ExportTreeController(treeArea, null, connection, null, onSelectionChanged, unitIndex);
		checkedOnlyButton.addListener(SWT.Selection, e -> {
			controller.showCheckedOnly = checkedOnlyButton.getSelection();
			// The filter reads showCheckedOnly, so the tree must be refreshed for the change to
			// show.
			controller.fieldTree.refresh();
		});
	}

	/**
	 * Scans the source again; fields ticked before stay ticked. A source that cannot be had (null) is not scanned.
	 */
	void refresh() {
		DataSource unit = source.get();
		if (unit == null) {
			return;
		}
		ScanSettings settings = new ScanSettings();
		settings.setScanMode(ScanMode.valueOf(scanModeCombo.getText()));
		settings.setNumDocsToScan(documentCount.getSelection());
		controller.setExportUnit(unit);
		// The current fields are passed along so the new scan can keep their ticks.
		controller.scan(settings, controller.getFields());
	}

	/**
	 * Ticks every field, nested ones included.
	 */
	void selectAll() {
		if (controller.getFields() == null) {
			return;
		}
		// This ticks the nodes directly, so refreshNode is needed before the viewer shows it.
		controller.getFields().getDescendants().forEach(node -> node.setCheckState(CheckState.CHECKED));
		controller.refreshNode(controller.getFields());
	}

	public ExportTreeController getController() {
		return controller;
	}
}
