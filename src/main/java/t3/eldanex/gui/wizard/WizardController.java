package t3.eldanex.gui.wizard;

/**
 * Handed to each page through PageFactory so pages can refresh or navigate on their own.
 */
public interface WizardController {
    /**
     * Refresh the visuals of the platform dialog (titlebar, buttons and similar
     * textual things). 
     */
    void refresh();

    /**
     * Advance to the next state/page or finish if we're on the last page already.
     */
    void goNext();

    /**
     * Cancel the wizard.
     */
    void cancel();
}
