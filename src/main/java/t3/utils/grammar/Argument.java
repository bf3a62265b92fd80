package t3.utils.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * One argument of a call (a spread argument keeps its "..." token).
 */
public class Argument extends ParserRuleContext {

    /**
     * The expression of the argument (child 0), or null when there is none.
     */
    public Expression getExpression() {
        return getRuleContext(Expression.class, 0);
    }
}
