package eldanex.gui.resources;

import org.eclipse.jface.action.IAction;

/**
 * A resource that can be selected; it may carry an action to run.
 */
interface ResourceItem {

	/**
	 * The action run for this resource, as the implementation supplies it.
	 */
	IAction getAction();
}
