package t3.utils.export.dialogs;

import t3.utils.gui.wizard.WizardPageBase;

/**
 * A page of the import wizard whose list of rows can be opened, have its options edited and be toggled, and that can
 * move the wizard on to the next page.
 */
abstract class ImportWizardPage extends WizardPageBase {

	protected ImportWizardPage(String pageName) {
		super(pageName);
	}

	abstract void openSelected();

	abstract void editOptions();

	abstract void onSelectionChanged();

	abstract void toggleSelection();

	/**
	 * Shows the next page when this one is complete.
	 */
	void goNext() {
		// Nothing happens while canFlipToNextPage is false, e.g. while the page is incomplete.
		if (canFlipToNextPage()) {
			getContainer().showPage(getNextPage());
		}
	}
}
