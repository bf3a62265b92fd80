package t3.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * A statement made of an expression sequence.
 */
public class ExpressionStatement extends ParserRuleContext {

    /**
     * The expression sequence of the statement (child 0), or null.
     */
    public ExpressionList getArgumentList() {
        return getRuleContext(ExpressionList.class, 0);
    }
}
