package t3.utils.widgets;

import org.eclipse.jface.action.IAction;

/**
 * Makes the runnable that performs a JFace action.
 */
public final class ActionFactory {

	private ActionFactory() {
	}

	public static Runnable create(IAction action) {
		// Binds the action now: a null action throws here, not later when run.
		return action::run;
	}
}
