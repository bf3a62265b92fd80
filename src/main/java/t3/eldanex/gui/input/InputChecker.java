/*
 * Reports whether search text is valid on the context's status display, caching each text known to
 * be valid so it is not re-validated. Only true results are cached, so an invalid text is
 * validated again on every check.
 */
package t3.eldanex.gui.input;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

import t3.utils.widgets.DisplayDpi;

class InputChecker {

    final private HashMap results;
    final SearchContext context;

    InputChecker(SearchContext sc) {
        context = sc;
        results = new HashMap();
    }

    public void checkText(String text, boolean store) {
        if (!context.checkingEnabled) return;

        // Blank or null text is ignored, leaving the current status unchanged.
        if (StringUtils.isBlank(text)) return;

        //a stored text counts as valid from now on
        if (store) {
            results.put(text, true);
        }

        //if text has been previously evaluated, display with cached result
        if (results.containsKey(text)) {
            showResult(text, (Boolean) results.get(text));
        } else { //new text, must evaluate
            final boolean result = evaluate(text);

            if (result) { //successful evaluation
                results.put(text, true);
            }

            showResult(text, result);
        }
    }

    private void showResult(String text, Boolean result) {
        if (result) {
            context.statusDisplay.clearStatus();
        } else {
            context.statusDisplay.showInvalid(text);
        }
    }

    private boolean evaluate(String text) {
        // The lambda cannot assign a local, so the result passes through an AtomicBoolean; it
        // reads false if the lambda has not run.
        final AtomicBoolean result = new AtomicBoolean(false);

        DisplayDpi.syncExec(() -> result.set(context.validator.isValid(text)));

        return result.get();
    }
}
