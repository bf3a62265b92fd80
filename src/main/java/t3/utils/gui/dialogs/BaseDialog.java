package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.utils.settings.AppSettings;
import t3.utils.settings.PropertyStore;

/**
 * Base of the program's dialogs: a JFace Dialog with a title, an initial size, optional resizing
 * and hooks that run once the dialog is created. A dialog given a settings prefix reopens with
 * the size it was closed with.
 */
public class BaseDialog extends Dialog {

	private final String settingsPrefix;
	private final boolean resizable;
	private String title;
	private Point initialSize;

	protected BaseDialog(Shell parentShell) {
		this(parentShell, null, false);
	}

	protected BaseDialog(Shell parentShell, boolean resizable) {
		this(parentShell, null, resizable);
	}

	protected BaseDialog(Shell parentShell, String settingsPrefix, boolean resizable) {
		super(parentShell);
		this.settingsPrefix = settingsPrefix;
		this.resizable = resizable;
	}

	public void setTitle(String title) {
		this.title = title;
		// There is no shell before the dialog is created; configureShell then applies the stored
		// title.
		Shell shell = getShell();
		if (shell != null && !shell.isDisposed()) {
			shell.setText(title);
		}
	}

	public void setDialogTitle(String title) {
		setTitle(title);
	}

	/**
	 * Used only by getInitialSize. A size remembered under the settings prefix takes precedence
	 * over it.
	 */
	public void setSize(int width, int height) {
		this.initialSize = new Point(width, height);
	}

	public void setPreferredSize(int width, int height) {
		setSize(width, height);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (title != null) {
			newShell.setText(title);
		}
	}

	@Override
	protected boolean isResizable() {
		return resizable;
	}

	/**
	 * Creates the dialog, then runs initContents, initializeValues and onCreated in that order.
	 */
	@Override
	public void create() {
		// The hooks run after the shell and its areas exist, so they can fill widgets made by
		// createDialogArea.
		super.create();
		initContents();
		initializeValues();
		onCreated();
	}

	protected void initContents() {
	}

	protected void initializeValues() {
	}

	protected void onCreated() {
	}

	/**
	 * Gives the shell the size its contents need, e.g. after a part of the dialog was shown or hidden.
	 */
	protected void resizeToContent() {
		Shell shell = getShell();
		// Passing changed=true makes the layouts recompute cached sizes instead of reusing the old
		// ones.
		shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
	}

	/**
	 * Lets a subclass add buttons of its own to the button bar.
	 */
	protected void createExtraButtons(Composite parent) {
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Extra buttons are created first, so they come before the standard buttons in the bar.
		createExtraButtons(parent);
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected Point getInitialSize() {
		if (settingsPrefix != null) {
			PropertyStore store = AppSettings.getInstance().getStore();
			// -1 marks a missing key. A stored size is used only when both sides are positive,
			// e.g. 900 x 650.
			int width = store.getInt(settingsPrefix + "width", -1);
			int height = store.getInt(settingsPrefix + "height", -1);
			if (width > 0 && height > 0) {
				return new Point(width, height);
			}
		}
		// Falls back to the size given to setSize, then to the size JFace computes.
		return initialSize != null ? initialSize : super.getInitialSize();
	}

	@Override
	public boolean close() {
		Shell shell = getShell();
		// The size is saved before super.close() disposes the shell, while it can still be read.
		if (settingsPrefix != null && shell != null && !shell.isDisposed()) {
			PropertyStore store = AppSettings.getInstance().getStore();
			Point size = shell.getSize();
			store.setInt(settingsPrefix + "width", size.x);
			store.setInt(settingsPrefix + "height", size.y);
			store.save();
		}
		return super.close();
	}
}
