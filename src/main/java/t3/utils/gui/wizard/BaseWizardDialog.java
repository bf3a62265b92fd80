/*
 * Extends the JFace wizard dialog with an optional fixed opening size, a veto on Next from the
 * current page, and Finish enabling re-applied after each default button update. pressNext and
 * pressFinish let code take the same paths as the buttons.
 */
package t3.utils.gui.wizard;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * A wizard dialog with a preferred size, whose Finish button can be ruled by {@link #isFinishEnabled()}. Its
 * progress part has no stop button (that button's image cannot be loaded here).
 */
public class BaseWizardDialog extends WizardDialog {
	private Point preferredSize;

	public BaseWizardDialog(Shell parentShell, IWizard wizard) {
		super(parentShell, wizard);
	}

	public void setPreferredSize(int width, int height) {
		preferredSize = new Point(width, height);
	}

	@Override
	protected Point getInitialSize() {
		// Without setPreferredSize, the dialog keeps the size JFace computes from its content.
		return preferredSize != null ? preferredSize : super.getInitialSize();
	}

	@Override
	protected ProgressMonitorPart createProgressMonitorPart(Composite composite, GridLayout layout) {
		return new ProgressMonitorPart(composite, layout, false);
	}

	@Override
	protected void nextPressed() {
		// A BaseWizardPage that returns false from nextPressed keeps the dialog on that page;
		// other pages always advance.
		if (getCurrentPage() instanceof BaseWizardPage && !((BaseWizardPage) getCurrentPage()).nextPressed()) {
			return;
		}
		super.nextPressed();
	}

	public void pressNext() {
		nextPressed();
	}

	public void pressFinish() {
		finishPressed();
	}

	protected boolean canFinish() {
		return getWizard().canFinish();
	}

	protected boolean isFinishEnabled() {
		return canFinish();
	}

	@Override
	public void updateButtons() {
		super.updateButtons();
		// The button is null until the button bar is built, so updates fired earlier are skipped.
		if (getButton(IDialogConstants.FINISH_ID) != null) {
			getButton(IDialogConstants.FINISH_ID).setEnabled(isFinishEnabled());
		}
	}
}
