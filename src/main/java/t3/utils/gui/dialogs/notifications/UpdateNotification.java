package t3.utils.gui.dialogs.notifications;

/**
 * What a toast shows: its kind, a title, a message and optionally one action with its label.
 * A dismissable toast stays until the user closes it; the others close by themselves.
 */
public class UpdateNotification {

	private final NotificationType type;
	private final String title;
	private final String message;
	private final String actionLabel;
	/**
	 * With a null action no link is shown, and actionLabel goes unused.
	 */
	private final Runnable action;
	/**
	 * Not final and false by default. It must be set before show(), because the hub reads it while
	 * building the toast and its timer.
	 */
	private boolean dismissable;

	public UpdateNotification(NotificationType type, String title, String message) {
		this(type, title, message, null, null);
	}

	public UpdateNotification(NotificationType type, String title, String message, String actionLabel,
			Runnable action) {
		this.type = type;
		this.title = title;
		this.message = message;
		this.actionLabel = actionLabel;
		this.action = action;
	}

	public NotificationType getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getActionLabel() {
		return actionLabel;
	}

	public Runnable getAction() {
		return action;
	}

	public boolean isDismissable() {
		return dismissable;
	}

	public void setDismissable(boolean dismissable) {
		this.dismissable = dismissable;
	}
}
