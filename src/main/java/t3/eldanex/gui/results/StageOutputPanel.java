package t3.eldanex.gui.results;

import org.eclipse.swt.widgets.Composite;

import t3.utils.tabfolder.support.DockTabItem;

/**
 * The output panel of one pipeline stage: the documents the pipeline gives up to and including that stage.
 */
class StageOutputPanel extends OutputPanel {

	StageOutputPanel(final Composite parent, final StageController controller, final DataItemNode stage, final int mode,
			final Runnable onRun, final Runnable onStop, final DockTabItem tabItem) {
		super(parent, controller, stage, mode, onRun, onStop, tabItem);
	}

	@Override
	protected DataItemNode getCurrentStage() {
		// The stage given at construction stays this panel's current stage for its whole life.
		return stage;
	}

	@Override
	protected String getPlaceholderText() {
		return "Run the pipeline to see the output of this stage.";
	}
}
