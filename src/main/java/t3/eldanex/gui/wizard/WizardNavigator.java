/*
 * Forwards controller calls to the model and dialog. goNext finishes instead of advancing when the
 * state reached from the current page is terminal.
 */
package t3.eldanex.gui.wizard;

class WizardNavigator implements WizardController {
    final WizardModel owner;

    WizardNavigator(WizardModel owner) {
        this.owner = owner;
    }

    @Override
    public void refresh() {
        owner.refresh();
    }

    @Override
    public void goNext() {
        if (owner.currentState() != null && owner.currentState().isTerminal()) {
            owner.dialog.finishWizard();
        } else {
            owner.dialog.goNext();
        }
    }

    @Override
    public void cancel() {
        owner.dialog.cancel();
    }
}
