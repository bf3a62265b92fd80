/*
 * Returns the operands of a + or - chain as this node's expression children, in order.
 */
package t3.utils.grammar;

import java.util.List;

/**
 * Operands joined by + and -.
 */
public class AdditiveExpr extends Expression {

    public List<Expression> getOperands() {
        return getRuleContexts(Expression.class);
    }
}
