package t3.utils.gui.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A wizard page that builds its content in {@link #createContent} (or replaces the whole control in
 * {@link #createPageControl}); {@link #refresh()} updates it from its model.
 */
public abstract class BaseWizardPage extends WizardPage {

	protected BaseWizardPage(String pageName) {
		super(pageName);
	}

	@Override
	public final void createControl(Composite parent) {
		createPageControl(parent);
	}

	public void createPageControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		control.setLayout(new FillLayout());
		createContent(control);
		setControl(control);
	}

	public void createContent(Composite parent) {
	}

	public void refresh() {
	}
}
