package t3.eldanex.gui.input;

/**
 * What an InputChecker checks text with: whether checking is on, the validator, and where the
 * result is shown.
 */
class SearchContext {
    /**
     * Shows the result of a check.
     */
    interface StatusDisplay {
        void clearStatus();

        void showInvalid(String text);
    }

    /**
     * Tells whether a text is valid.
     */
    interface Validator {
        boolean isValid(String text);
    }

    /**
     * Not final: checking can be switched on or off after construction, unlike the display and
     * validator.
     */
    boolean checkingEnabled;
    final StatusDisplay statusDisplay;
    final Validator validator;

    /**
     * All three parts are fixed here except whether checking is on.
     */
    SearchContext(boolean checkingEnabled, StatusDisplay statusDisplay, Validator validator) {
        this.checkingEnabled = checkingEnabled;
        this.statusDisplay = statusDisplay;
        this.validator = validator;
    }
}
