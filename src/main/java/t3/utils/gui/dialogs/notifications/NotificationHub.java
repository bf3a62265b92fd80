/*
 * Displays toasts as borderless, always-on-top child shells of a window and keeps every open one
 * so new toasts stack upward from the window's bottom right corner. Each public show leads into
 * the private show. It moves onto the display thread, picks an owner, replaces any toast
 * registered under the same id, then builds and places the toast. Unless the notification is
 * dismissable, it also schedules the toast's disposal. A dispose listener keeps the open list and
 * the id map in step with the shells that remain.
 */
package t3.utils.gui.dialogs.notifications;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows toast notifications: small borderless shells stacked at the bottom right of a window.
 * A dismissable toast stays until closed, the others close after a few seconds.
 */
public final class NotificationHub {

	public static final NotificationHub INSTANCE = new NotificationHub();
	public static final NotificationHub instance = INSTANCE;

	static final int CLOSE_DELAY_MILLIS = 6000;
	private static final int WIDTH = 340;
	private static final int GAP = 8;

	/**
	 * Both collections are touched only on the display thread, since show posts itself there
	 * before reading or changing them.
	 */
	private final List<Shell> open = new ArrayList<>();
	private final Map<UUID, Shell> byId = new HashMap<>();

	private NotificationHub() {
	}

	public void show(Shell parent, NotificationType type, String message) {
		show(parent, new UpdateNotification(type, type.getTitle(), message), null, null);
	}

	public void show(UpdateNotification notification) {
		show(null, notification, null, null);
	}

	/**
	 * Shows the toast in place of an open one with the same id; onDismiss runs when the user closes
	 * the toast with its close button.
	 */
	public void show(UpdateNotification notification, UUID id, Runnable onDismiss) {
		show(null, notification, id, onDismiss);
	}

	private void show(Shell parent, UpdateNotification notification, UUID id, Runnable onDismiss) {
		Display display = Display.getDefault();
		if (display.getThread() != Thread.currentThread()) {
			// SWT widgets may only be made on the display thread, so the call is posted there and
			// returns at once without waiting.
			display.asyncExec(() -> show(parent, notification, id, onDismiss));
			return;
		}
		// A missing or disposed parent falls back to the active shell, then to the display's first
		// shell; with no shell at all the toast is dropped without a message.
		Shell owner = parent != null && !parent.isDisposed() ? parent : activeShell(display);
		if (owner == null) {
			return;
		}
		if (id != null && byId.containsKey(id)) {
			// Disposing the old toast fires its dispose listener, which also takes it out of the
			// open list, so its slot in the stack is freed before the new toast is placed.
			byId.remove(id).dispose();
		}
		Shell toast = createToast(owner, notification, onDismiss);
		open.add(toast);
		if (id != null) {
			byId.put(id, toast);
		}
		// The timer, the close button, the action link or a replacement may close the toast; in
		// each case this keeps the list and map free of disposed shells.
		toast.addDisposeListener(e -> {
			open.remove(toast);
			byId.values().remove(toast);
		});
		place(owner, toast);
		toast.setVisible(true);
		if (!notification.isDismissable()) {
			display.timerExec(CLOSE_DELAY_MILLIS, () -> {
				if (!toast.isDisposed()) {
					toast.dispose();
				}
			});
		}
	}

	private Shell createToast(Shell owner, UpdateNotification notification, Runnable onDismiss) {
		Display display = owner.getDisplay();
		Shell toast = new Shell(owner, SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL | SWT.BORDER);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		toast.setLayout(layout);
		toast.setBackground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		Label stripe = new Label(toast, SWT.NONE);
		stripe.setBackground(display.getSystemColor(notification.getType().getColorId()));
		GridData stripeData = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
		stripeData.widthHint = 5;
		stripe.setLayoutData(stripeData);

		Composite body = new Composite(toast, SWT.NONE);
		body.setBackground(toast.getBackground());
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		body.setLayout(new GridLayout(2, false));

		Label title = new Label(body, SWT.NONE);
		title.setBackground(toast.getBackground());
		title.setText(notification.getTitle() != null ? notification.getTitle() : "");
		title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		if (notification.isDismissable()) {
			Button close = new Button(body, SWT.PUSH | SWT.FLAT);
			close.setText("\u00d7");
			close.setToolTipText("Dismiss");
			close.addListener(SWT.Selection, e -> {
				toast.dispose();
				if (onDismiss != null) {
					onDismiss.run();
				}
			});
		} else {
			// An empty cell in place of the close button makes the message start on the next row
			// of the two-column grid.
			new Label(body, SWT.NONE).setBackground(toast.getBackground());
		}

		Label message = new Label(body, SWT.WRAP);
		message.setBackground(toast.getBackground());
		message.setText(notification.getMessage() != null ? notification.getMessage() : "");
		GridData messageData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// Gives the wrapping label a width to wrap at, so a long message grows the toast in height
		// rather than in width.
		messageData.widthHint = WIDTH;
		message.setLayoutData(messageData);

		if (notification.getAction() != null) {
			Link action = new Link(body, SWT.NONE);
			action.setBackground(toast.getBackground());
			action.setText("<a>" + notification.getActionLabel() + "</a>");
			action.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
			action.addListener(SWT.Selection, e -> {
				toast.dispose();
				notification.getAction().run();
			});
		}
		toast.pack();
		return toast;
	}

	/**
	 * Bottom right of the owner, above the toasts already shown.
	 */
	private void place(Shell owner, Shell toast) {
		Rectangle area = owner.getBounds();
		Point size = toast.getSize();
		// Example: an owner at y 100 with height 600 gives bottom 692; one earlier toast 80 high
		// on that owner lowers it to 604, so a new toast 70 high is set at y 534.
		int bottom = area.y + area.height - GAP;
		for (Shell other : open) {
			// The new toast is already in the open list, hence the self check; toasts of other
			// owners take no room here.
			if (other != toast && !other.isDisposed() && other.getParent() == owner) {
				bottom -= other.getSize().y + GAP;
			}
		}
		toast.setLocation(area.x + area.width - size.x - GAP, bottom - size.y);
	}

	private static Shell activeShell(Display display) {
		Shell active = display.getActiveShell();
		if (active != null) {
			return active;
		}
		Shell[] shells = display.getShells();
		return shells.length > 0 ? shells[0] : null;
	}
}
