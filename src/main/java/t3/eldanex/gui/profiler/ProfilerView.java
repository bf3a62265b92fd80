/*
 * Holds one table of profiler documents and the state of its current load. loadPage cancels any
 * running load, marks the view busy and asks the profiler service for rows. The service reports
 * back through the ResultSetViewer callbacks, which switch to the UI thread, replace the rows and
 * clear busy. setColumns only adds columns and clearColumns removes them, so replacing columns
 * needs both calls in that order.
 */
package t3.eldanex.gui.profiler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.pmw.tinylog.Logger;

import app.utils.Formatter;
import app.utils.ProfilerFailure;
import app.utils.document.Document2;
import t3.eldanex.gui.profiler.model.ProfilerColumn;
import t3.utils.connman.ServerConnection;
import t3.utils.query.model.AggregationUtil;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import utils.docsview.ResultSet;
import utils.docsview.ResultSetViewer;

/**
 * A table of profiler rows read in the background from an aggregation of system.profile. Selecting a row hands
 * it to {@link #processDocument}.
 */
class ProfilerView implements ResultSetViewer {

	private static final int PAGE_SIZE = 500;

	final Composite composite;
	final TableViewer viewer;
	final Formatter formatter = new Formatter();
	final ProfilerColumnSet columnSet;
	/**
	 * True from the start of a load until it completes, fails or is reset; volatile so that a
	 * thread other than the writer sees the change.
	 */
	volatile boolean busy;
	private final ProfilerService service = new ProfilerService();
	private ServerConnection connection;
	private AggregationUtil query;
	private List<Document2> rows = new ArrayList<>();
	/**
	 * The running load, kept so that the next load or a clear can cancel it.
	 */
	private Future<?> loadTask;
	/**
	 * The page size last used, so refresh reloads the same number of rows.
	 */
	private int limit = PAGE_SIZE;

	ProfilerView(Composite composite, ServerConnection connection, ProfilerColumnSet columnSet) {
		this.composite = composite;
		this.connection = connection;
		this.columnSet = columnSet;
		viewer = new TableViewer(composite, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		viewer.getTable().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.addSelectionChangedListener(e -> {
			Object selected = viewer.getStructuredSelection().getFirstElement();
			processDocument((Document2) selected);
		});
	}

	void setQuery(AggregationUtil query) {
		this.query = query;
	}

	void setConnection(ServerConnection connection) {
		this.connection = connection;
	}

	void clearColumns() {
		for (TableColumn column : viewer.getTable().getColumns()) {
			column.dispose();
		}
	}

	void setColumns(List<ProfilerColumn> columns) {
		for (ProfilerColumn column : columns) {
			TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
			viewerColumn.getColumn().setText(column.getTitle());
			viewerColumn.getColumn().setWidth(column.getWidth());
			viewerColumn.setLabelProvider(new ProfilerColumnLabelProvider(this, column));
		}
		// Refreshed so that rows already shown are labeled in the new columns.
		viewer.refresh();
	}

	int getPageSize() {
		return PAGE_SIZE;
	}

	void resetPaging() {
		limit = PAGE_SIZE;
	}

	/**
	 * Reads up to limit rows of the query, from the first row on, in the background.
	 */
	void loadPage(int limit, int skip) {
		if (null == query || null == connection) {
			return;
		}
		this.limit = limit;
		resetState();
		busy = true;
		// With a skip, the page number is skip divided by limit: skip 1000 with limit 500 gives
		// page 2. Math.max keeps a zero limit from dividing by zero.
		if (skip > 0) {
			service.loadNextPage(connection, query, skip / Math.max(limit, 1), skip, limit, this);
		} else {
			service.loadPages(connection, query, limit, limit, this);
		}
	}

	void refresh() {
		loadPage(limit, 0);
	}

	void resetState() {
		if (null != loadTask) {
			// Cancelled with interrupt, then forgotten; busy is cleared even when nothing was
			// running.
			loadTask.cancel(true);
			loadTask = null;
		}
		busy = false;
	}

	void clear() {
		resetState();
		// A new list rather than clearing the old one, so a list already handed out by getRows
		// keeps its contents.
		rows = new ArrayList<>();
		// The table may already be disposed; then only the state is reset.
		if (!DisplayDpi.isDisposed(viewer.getTable())) {
			viewer.setInput(rows);
		}
	}

	boolean hasResults() {
		return !rows.isEmpty();
	}

	List<Document2> getRows() {
		return rows;
	}

	void suspend() {
		clear();
		disableTable();
	}

	void enableTable() {
		DisplayDpi.setEnabled(viewer.getTable(), true);
	}

	void disableTable() {
		DisplayDpi.setEnabled(viewer.getTable(), false);
	}

	/**
	 * A row was selected (null when the selection was cleared).
	 */
	public boolean processDocument(Document2 doc) {
		// Does nothing and answers false here; a subclass handles the selection by overriding it.
		return false;
	}

	public void onRefreshComplete() {
		busy = false;
	}

	public void onError(String message, Throwable cause) {
		busy = false;
		Logger.error(cause, "Query profiler: {}", message);
	}

	public void onFailure(ProfilerFailure failure, Throwable x) {
		// Only the exception's message and the exception are logged; the failed page is not used
		// here.
		onError(x.getMessage(), x);
	}

	@Override
	public void addResultSet(ResultSet resultSet) {
		Logger.debug("Query profiler reads {}", resultSet.getNamespace());
	}

	@Override
	public void setLoadTask(ResultSet resultSet, Future<?> future) {
		loadTask = future;
	}

	@Override
	public void pageLoaded(ProfilerFailure page) {
		DisplayDpi.asyncExec(() -> {
			// The table can be disposed before this runnable gets to run on the UI thread.
			if (DisplayDpi.isDisposed(viewer.getTable())) {
				return;
			}
			// Copied into a new list that becomes both the rows and the table input.
			rows = new ArrayList<>(page.getDocuments().getDocuments());
			viewer.setInput(rows);
			onRefreshComplete();
		});
	}

	@Override
	public void pageFailed(ProfilerFailure page, Throwable reason) {
		DisplayDpi.asyncExec(() -> {
			if (DisplayDpi.isDisposed(viewer.getTable())) {
				return;
			}
			// busy is cleared here and again by onError, through onFailure.
			busy = false;
			onFailure(page, reason);
		});
	}
}
