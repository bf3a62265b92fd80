/*
 * Adds a filter row above the inherited table, with a collection combo, a timeframe combo and a
 * Refresh button, and stores both combos on the tab. A filter change disables the tab's controls,
 * clears the selection and reruns the group-by query. Completion or error turns the controls back
 * on. Picking a row passes its document to the tab as the selection.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.document.Document2;
import t3.eldanex.gui.profiler2.SlowQueryTimeframe;
import t3.utils.connman.ServerConnection;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The group-by table of a profiler tab, under its filters: the collection, the timeframe and Refresh. Selecting a
 * group shows its operations.
 */
class AbstractProfileComposite extends ProfilerView {

	final QueryProfilerTab tab;
	final Button refreshButton;

	AbstractProfileComposite(QueryProfilerTab tab, Composite composite, ServerConnection connection,
			ProfilerColumnSet columnSet) {
		super(composite, connection, columnSet);
		this.tab = tab;

		Composite filters = new Composite(composite, SWT.NONE);
		// Five columns hold the two label-and-combo pairs and the button, which grabs the rest of
		// the row and aligns right.
		filters.setLayout(GridLayoutBuilder.fillDefaults().numColumns(5).margins(8, 4).build());
		filters.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
		// The filter composite is created after the table, so it is moved above the table in the
		// parent's child order to be laid out on top.
		filters.moveAbove(viewer.getTable());

		new Label(filters, SWT.NONE).setText("Collection:");
		tab.collectionCombo = new Combo(filters, SWT.READ_ONLY);
		tab.collectionCombo.setLayoutData(GridDataBuilder.swtDefaults().hint(200, SWT.DEFAULT).build());
		// The list starts with just this entry, and it is selected.
		tab.collectionCombo.setItems("All collections");
		tab.collectionCombo.select(0);
		tab.collectionCombo.addListener(SWT.Selection, e -> reload());

		new Label(filters, SWT.NONE).setText("Results for last:");
		tab.durationCombo = new Combo(filters, SWT.READ_ONLY);
		tab.durationCombo.setItems(SlowQueryTimeframe.getDurationDescriptions());
		// Selects by ordinal, which picks the right item only while the descriptions come in the
		// enum's declaration order.
		tab.durationCombo.select(SlowQueryTimeframe.LAST_8_HOURS.ordinal());
		tab.durationCombo.addListener(SWT.Selection, e -> reload());

		refreshButton = new Button(filters, SWT.PUSH);
		refreshButton.setText("Refresh");
		refreshButton.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.END, SWT.CENTER).grab(true, false).build());
		refreshButton.addSelectionListener(new ProfilerRefreshListener(this));
	}

	private void reload() {
		tab.setControlsEnabled(false);
		tab.updateSelection(null);
		tab.runGroupByQuery();
	}

	/**
	 * Reads the profiling level again and then the groups.
	 */
	@Override
	void refresh() {
		tab.updateSelection(null);
		tab.loadProfilingStatus(false);
	}

	@Override
	public boolean processDocument(Document2 doc) {
		tab.updateSelection(doc);
		return true;
	}

	@Override
	public void onRefreshComplete() {
		super.onRefreshComplete();
		// Controls disabled before a query are re-enabled here on success and in onError on
		// failure, so both paths must keep calling the tab.
		tab.setControlsEnabled(true);
		tab.updateStatusBanner();
		tab.updateToggle();
	}

	@Override
	public void onError(String message, Throwable cause) {
		super.onError(message, cause);
		tab.setControlsEnabled(true);
	}
}
