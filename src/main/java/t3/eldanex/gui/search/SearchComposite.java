package t3.eldanex.gui.search;

import org.eclipse.swt.widgets.Composite;

/**
 * Searchpane Composite.
 * This composite extends from Composite.
 */
public class SearchComposite extends Composite {

	/**
	 * Create the composite.
	 * @param parent Composite
	 * @param style int
	 */
	public SearchComposite(Composite parent, int style) {
		// Adds no behaviour beyond Composite; it exists only as a distinct type.
		super(parent, style);
	}
}
