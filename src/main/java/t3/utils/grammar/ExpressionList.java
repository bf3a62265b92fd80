/*
 * Lists the comma-separated expression children in order, or returns the i-th one, which is null
 * when out of range.
 */
package t3.utils.grammar;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Expressions separated by commas.
 */
public class ExpressionList extends ParserRuleContext {

    public List<Expression> getExpressions() {
        return getRuleContexts(Expression.class);
    }

    public Expression get(int i) {
        return getRuleContext(Expression.class, i);
    }
}
