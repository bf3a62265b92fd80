package t3.utils.gui.dialogs.notifications;

import org.eclipse.swt.SWT;

/**
 * Kinds of toast notifications, each with the system colour of its side stripe and a default
 * title.
 */
public enum NotificationType {

	/**
	 * Colour ids are SWT system colours, looked up with Display.getSystemColor for the stripe.
	 */
	INFO(SWT.COLOR_DARK_BLUE, "Information"),
	SUCCESS(SWT.COLOR_DARK_GREEN, "Success"),
	ERROR(SWT.COLOR_RED, "Error"),
	/**
	 * Uses the same stripe colour as INFO.
	 */
	APP_UPDATE(SWT.COLOR_DARK_BLUE, "Update available");

	private final int colorId;
	private final String title;

	NotificationType(int colorId, String title) {
		this.colorId = colorId;
		this.title = title;
	}

	public int getColorId() {
		return colorId;
	}

	public String getTitle() {
		return title;
	}
}
