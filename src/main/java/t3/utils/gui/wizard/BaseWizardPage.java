package t3.utils.gui.wizard;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A wizard page that builds its content in {@link #createContent} (or replaces the whole control in
 * {@link #createPageControl}); {@link #refresh()} updates it from its model.
 */
public abstract class BaseWizardPage extends WizardPage {

	protected BaseWizardPage(String pageName) {
		super(pageName);
	}

	/**
	 * Final, so subclasses customise the page through createPageControl or createContent instead.
	 */
	@Override
	public final void createControl(Composite parent) {
		createPageControl(parent);
	}

	public void createPageControl(Composite parent) {
		// With FillLayout, one child fills the page; to use createHeader, createContent must first
		// add a grid-layout child.
		Composite control = new Composite(parent, SWT.NONE);
		control.setLayout(new FillLayout());
		createContent(control);
		// Set after the content is built, so the wizard gets a complete control.
		setControl(control);
	}

	public void createContent(Composite parent) {
	}

	public void refresh() {
	}

	/**
	 * Called when Next is pressed on this page, before the page changes.
	 *
	 * @return false to stay on this page
	 */
	public boolean nextPressed() {
		return true;
	}

	/**
	 * Adds a title and a description label to a grid-layout area.
	 */
	protected static void createHeader(Composite area, String title, String description) {
		Label titleLabel = new Label(area, SWT.NONE);
		// Null becomes "", because Label.setText rejects null.
		titleLabel.setText(title == null ? "" : title);
		titleLabel.setFont(JFaceResources.getBannerFont());
		titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Label descriptionLabel = new Label(area, SWT.WRAP);
		descriptionLabel.setText(description == null ? "" : description);
		descriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}
}
