package eldanex.gui.resources;

import java.util.Optional;

import org.eclipse.swt.widgets.Button;

/**
 * The selected resource, the navigator that opens it and the buttons that act on it.
 */
class ResourceController {

	Button editButton;
	Button removeButton;
	Button renameButton;
	Button moveButton;
	Button shareButton;

	/**
	 * null when nothing is selected; getSelection wraps it in an Optional.
	 */
	ResourceItem selection;
	ResourceNavigator navigator;

	Optional<ResourceItem> getSelection() {
		return Optional.ofNullable(selection);
	}
}
