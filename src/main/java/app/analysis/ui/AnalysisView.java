package app.analysis.ui;

import org.eclipse.swt.widgets.Composite;

import t3.schema.model.AnalysisRequest;
import t3.utils.tabfolder.support.TabContent;

/**
 * A tab that shows the progress and then the result of a schema analysis; called on the UI
 * thread.
 */
public abstract class AnalysisView extends TabContent {

	protected AnalysisView(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * processed is an int while total is a long, so counts past Integer.MAX_VALUE cannot be
	 * reported.
	 */
	public abstract void updateProgress(int processed, long total);

	public abstract void showResult(AnalysisRequest result);
}
