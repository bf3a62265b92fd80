package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * Stops a profiler tab's pending connection when its tab closes, and closes the replica set connection the tab
 * opened itself.
 */
class TabDisposeListener implements DisposeListener {

	private final QueryProfilerTab tab;
	private final ConnectionTask status;

	TabDisposeListener(QueryProfilerTab tab, ConnectionTask status) {
		this.tab = tab;
		this.status = status;
	}

	@Override
	public void widgetDisposed(DisposeEvent event) {
		status.cancel();
		// Closes the connection opened for the tab unless the tab uses it as its own. Nothing is
		// closed for an error result.
		status.getFuture().thenAccept(result -> {
			if (!result.hasError() && result.getConnection() != tab.getConnection()) {
				result.getConnection().close();
			}
		});
	}
}
