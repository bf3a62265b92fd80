package t3.utils.providers;

import t3.utils.session.SessionContext;

/**
 * Gives a documents view the session context it formats, edits and runs its documents with.
 */
public interface ViewDataProvider {

	SessionContext getViewContext();
}
