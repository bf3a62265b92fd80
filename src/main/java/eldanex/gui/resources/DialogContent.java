package eldanex.gui.resources;

import org.eclipse.swt.widgets.Composite;

/**
 * The body of a resource dialog, which holds the pane content borrowed from the side panel.
 */
class DialogContent extends Composite {
	final ResourceDialog owner;
	final ResourceDialog dialog;

	/**
	 * Both dialog references are set once here and never reassigned.
	 */
	DialogContent(ResourceDialog owner, Composite parent, int style, ResourceDialog dialog) {
		super(parent, style);
		this.owner = owner;
		this.dialog = dialog;
	}
}
