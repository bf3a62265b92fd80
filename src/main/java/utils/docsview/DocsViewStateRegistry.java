/*
 * Fills the state registry's implementation map with a single entry, DocsTableViewState.KEY mapped
 * to a supplier of new DocsTableViewState instances, the same class given to the base constructor.
 */
package utils.docsview;

import java.util.Map;
import java.util.function.Supplier;

import app.utils.StateRegistry;
import app.utils.ViewState;

/**
 * Registry for the docs table view state implementations
 */
class DocsViewStateRegistry extends StateRegistry {

    protected DocsViewStateRegistry() {
        super(DocsTableViewState.class);
    }

    @Override
    protected void registerImplementations(Map stateImpls) {
        stateImpls.put(DocsTableViewState.KEY, (Supplier<ViewState>) DocsTableViewState::new);
    }

}
