package t3.eldanex.gui.wizard;

import java.io.Serializable;

/**
 * Implemented by enum constants, since the model casts states to Enum.
 */
public interface WizardState {
    /**
     * Advance to the next wizard state.
     * 
     * @param pageContext The page context (constant across all pages).
     * @param model The model to be used for advancing (and optionally creating new state).
     * @return The new wizard state.
     */
    default WizardState nextState(Object pageContext, Serializable model) {
        // Returning null, or this state again, aborts advancement.
        return null;
    }
    
    /**
     * Page factory for this state. The returned instance must not change between method calls.
     */
    default PageFactory getPageFactory() {
        // Null marks a pass-through state without a page. Otherwise the same instance must come
        // back on every call.
        return null;
    }
    
    /**
     * Return true if this state terminates the wizard.
     */
    default boolean isTerminal() {
        return false;
    }
}
