/*
 * Receives the outcome of a page read and forwards it to the result viewer. A completed page goes
 * to pageLoaded, a failure goes with its reason to pageFailed, and an aborted read is ignored.
 */
package t3.eldanex.gui.profiler;

import app.utils.ProfilerFailure;
import t3.utils.retrieval.PageCallback;
import utils.docsview.ResultSet;
import utils.docsview.ResultSetViewer;

/**
 * Passes the pages a profiler read fills on to the view that asked for them.
 */
class EditorSupportBase implements PageCallback {

	final ProfilerService service;
	final ResultSetViewer viewer;
	final ResultSet resultSet;

	EditorSupportBase(ProfilerService service, ResultSetViewer viewer, ResultSet resultSet) {
		this.service = service;
		this.viewer = viewer;
		this.resultSet = resultSet;
	}

	@Override
	public void onComplete(ProfilerFailure context) {
		viewer.pageLoaded(context);
	}

	@Override
	public void onAborted(ProfilerFailure context) {
	}

	@Override
	public void onFailure(ProfilerFailure context, Throwable reason) {
		viewer.pageFailed(context, reason);
	}
}
