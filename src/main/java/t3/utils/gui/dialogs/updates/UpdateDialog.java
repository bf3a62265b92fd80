/*
 * Shared frame of the update dialogs. The constructor sets the title from the display name and the
 * available version, and createDialogArea shows the subclass's getMessage text above the
 * changelog. buttonPressed turns Skip, Remind and Install into UpdateManager calls, then closes
 * the dialog. Subclasses supply getMessage and may add an INSTALL button and override install.
 */
package t3.utils.gui.dialogs.updates;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.AppEnvironment;
import eldanex.gui.MainWindow;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.online.updates.UpdateManager;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Base of the dialogs that offer an available update: a message above the changelog, and the buttons of the
 * subclass.
 */
public abstract class UpdateDialog extends BaseDialog {

	protected final UpdateManager updateManager;
	private final String changelog;

	protected UpdateDialog(UpdateManager updateManager, String changelog) {
		super(MainWindow.getShell(), true);
		this.updateManager = updateManager;
		this.changelog = changelog;
		setTitle(AppEnvironment.getDisplayName() + " " + updateManager.getAvailableVersion() + " is available");
		setSize(620, 480);
	}

	protected abstract String getMessage();

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(GridLayoutBuilder.fillDefaults().margins(10, 10).spacing(6, 6).create());
		Label message = new Label(area, SWT.WRAP);
		// The 580-pixel width hint keeps the wrapping label inside the 620-pixel dialog instead of
		// asking for its full unwrapped width.
		message.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(580, SWT.DEFAULT).create());
		message.setText(getMessage());
		Text text = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		text.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		text.setText(changelog);
		return area;
	}

	/**
	 * "Skip this version" and "Remind me later", the choices every update dialog offers, then the subclass's own.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, SKIP, "Skip this version", false);
		createButton(parent, REMIND, "Remind me later", false);
	}

	/**
	 * Protected, so subclasses create their INSTALL button with the same ID that buttonPressed
	 * checks.
	 */
	protected static final int SKIP = 1001;
	protected static final int REMIND = 1002;
	protected static final int INSTALL = 1003;

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == SKIP) {
			updateManager.skipThisVersion();
		} else if (buttonId == REMIND) {
			updateManager.remindMeLater(false);
		} else if (buttonId == INSTALL) {
			install();
		}
		// Runs for every button ID, including any the branches do not name, so each button closes
		// the dialog.
		close();
	}

	/**
	 * Does nothing by default. Only dialogs that add an INSTALL button need to override it.
	 */
	protected void install() {
	}
}
