/*
 * Feeds the JFace wizard its pages, title and finish logic from the owning WizardModel. Every page
 * holder is registered up front, and the starting page is the head of history. Finishing is
 * allowed only when the state advanced from the shown page is terminal.
 */
package t3.eldanex.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.gui.wizard.BaseWizard;

class WizardHost extends BaseWizard {
	final WizardModel owner;

	WizardHost(WizardModel owner) {
		this.owner = owner;
	}

	@Override
	public void addPages() {
		owner.pageHolders.values().forEach(this::registerPage);
	}

	@Override
	public IWizardPage getStartingPage() {
		return owner.pageHolders.get(owner.history.get(0));
	}

	@Override
	public String getWindowTitle() {
		return owner.title;
	}

	@Override
	public boolean canFinish() {
		WizardState current = owner.currentState();
		if (current != null && current.isTerminal()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean performFinish() {
		WizardState current = owner.currentState();
		if (current == null) {
			return false;
		}
		if (!current.isTerminal()) {
			return false;
		} else {
			// The terminal state becomes the result, and the shown page's model, after the view
			// saves into it, becomes the result model.
			owner.result = (Enum) current;
			PageWrapper activePage = owner.pageHolders.get(owner.history.get(0));
			owner.resultModel = activePage.model;
			activePage.page.saveModel(owner.resultModel);
			return true;
		}
	}
}
