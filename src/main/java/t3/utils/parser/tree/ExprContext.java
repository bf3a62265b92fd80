package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * The expression rule's node: the parser replaces it with the node of the alternative it matched.
 */
public class ExprContext extends ParserRuleContext {

    /**
     * Leaves parent null and invoking state at -1, as the ANTLR default constructor does.
     */
    public ExprContext() {
    }

    public ExprContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }
}
