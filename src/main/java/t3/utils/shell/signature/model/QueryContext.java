package t3.utils.shell.signature.model;

import t3.utils.grammar.ExpressionContext;

/**
 * A parsed shell statement whose call's return type is asked for.
 */
public class QueryContext {

    private final ExpressionContext context;

    public QueryContext(ExpressionContext context) {
        this.context = context;
    }

    /**
     * The parsed statement that ReturnTypeResolver.resolve inspects.
     */
    public ExpressionContext getContext() {
        return context;
    }
}
