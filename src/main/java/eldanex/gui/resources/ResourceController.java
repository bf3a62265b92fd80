package eldanex.gui.resources;

import org.eclipse.swt.widgets.Button;

/**
 * The buttons that act on the selected resource.
 */
class ResourceController {

	Button editButton;
	Button removeButton;
	Button renameButton;
	Button moveButton;
	Button shareButton;
}
