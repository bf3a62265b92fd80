package t3.utils.gui.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A wizard page whose subclasses fill a content area; it can add a header with a title and a description.
 */
public abstract class WizardPageBase extends WizardPage {

	protected WizardPageBase(String pageName) {
		super(pageName);
	}

	@Override
	public void createControl(Composite parent) {
		// The area has no layout; createPageContents must set one, for example a GridLayout before
		// calling createHeader.
		Composite area = new Composite(parent, SWT.NONE);
		createPageContents(area);
		setControl(area);
	}

	protected abstract void createPageContents(Composite area);

	protected void createHeader(Composite area, String title, String description) {
		BaseWizardPage.createHeader(area, title, description);
	}
}
