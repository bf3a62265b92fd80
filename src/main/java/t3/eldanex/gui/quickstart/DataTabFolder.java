package t3.eldanex.gui.quickstart;

import org.eclipse.swt.widgets.Composite;

import eldanex.gui.QuickstartView;

/**
 * The Quickstart tab's content, which the dock refreshes, reloads and resets.
 */
public abstract class DataTabFolder extends QuickstartView {

	/**
	 * Subclasses choose what refreshing, reloading and resetting mean; the dock only calls them.
	 */
	protected DataTabFolder(Composite parent, int style) {
		super(parent, style);
	}

	public abstract void refreshContent();

	public abstract void reloadContent();

	public abstract void resetContent();
}
