package t3.eldanex.gui.results;

import java.time.Duration;
import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.query.model.Namespace;
import t3.utils.session.SessionContext;
import t3.utils.tabfolder.support.DockTabItem;
import utils.docsview.AbstractDocumentResultsView;

/**
 * A read-only documents view of a query's output inside an output panel, with the run time and timings of the run.
 */
public abstract class ResultsPanel extends AbstractDocumentResultsView {

	/**
	 * The start and end of the run that produced the results, shown in the status bar's timer.
	 */
	public class Timings {

		public void setStart(final LocalDateTime start) {
			// A null start is ignored and keeps the timer's earlier start; setEnd passes null
			// through.
			if (start != null) {
				elapsedTimer.setStartTime(start);
			}
		}

		public void setEnd(final LocalDateTime end) {
			elapsedTimer.setEndTime(end);
		}
	}

	private final Timings timings = new Timings();

	private boolean hasResults;

	private DockTabItem tabItem;

	protected ResultsPanel(final Composite parent, final SessionContext context) {
		super(parent, SWT.NONE, context);
		// Output panels show results only; editing documents in them is turned off.
		setReadOnlyOverride(true);
	}

	public void setRunTime(final Duration runTime) {
		duration = runTime;
		// duration is always replaced, null included, but the timer is updated only for a non-null
		// run time.
		if (runTime != null) {
			elapsedTimer.setDuration(runTime);
		}
	}

	public Timings getTimings() {
		return timings;
	}

	public void setHasResults(final boolean hasResults) {
		this.hasResults = hasResults;
	}

	/**
	 * The namespace the results were read from.
	 */
	public void setTarget(final Namespace target) {
		// A null target keeps the previous database and collection names.
		if (target != null) {
			databaseName = target.getDatabaseName();
			collectionName = target.getCollectionName();
		}
	}

	/**
	 * The tab the panel is shown in; its dialogs follow that tab's window.
	 */
	public void setTabItem(final DockTabItem tabItem) {
		this.tabItem = tabItem;
		// Besides remembering the tab, the view is attached to it so its dialogs follow that tab's
		// window.
		attachToTab(tabItem);
	}

	@Override
	public DockTabItem getTabItem() {
		return tabItem;
	}

	/**
	 * The tab's title belongs to the editor that hosts the panel.
	 */
	@Override
	protected void updateTitle() {
	}

	/**
	 * Left empty: output panels have no query builder to toggle.
	 */
	@Override
	protected void toggleQueryBuilder() {
	}
}
